/*
 * Posts the start time of a view as XML to the viewing activity endpoint, optionally with
 * key/value trace items. ClientTrackItem carries each pair and can be passed through an Android
 * Parcel. getPostData builds the request body by hand, and nothing is parsed from the reply.
 */
package com.midenex.http.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;
import com.midenex.utils.DateFormatterUtil;

import java.util.Date;
import java.util.List;

public class Tracking extends MelteLinBaseXMLHTTP{
    public static class ClientTrackItem implements Parcelable{

        /**
         * The CREATOR rebuilds each item through the Parcel constructor.
         */
        public static final Creator<ClientTrackItem> CREATOR = new Creator<ClientTrackItem>() {
            @Override
            public ClientTrackItem createFromParcel(Parcel source) {
                return new ClientTrackItem(source);
            }

            @Override
            public ClientTrackItem[] newArray(int size) {
                return new ClientTrackItem[size];
            }
        };

        private String key;
        private String value;

        public ClientTrackItem(String key,String value){
            this.key = key;
            this.value = value;
        }

        /**
         * Reads key and then value. This order must match writeToParcel, or the two fields are
         * swapped.
         */
        public ClientTrackItem(Parcel in){
            key = in.readString();
            value = in.readString();
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the item holds only two strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }
    }

    private String viewID;
    private java.util.Date start;
    private List<ClientTrackItem> items;

    public Tracking(String viewID,Date start,List<ClientTrackItem> items) {
        super(false,null,null,"/service/audience/viewing_activity?utm_source=mobile",null, HTTPType.POST,
                new NormalRequest(
                        NormalRequest.ContentType.APPLICATION_XML,
                        NormalRequest.ContentType.APPLICATION_XML
                ));
        this.viewID = viewID;
        this.start = start;
        this.items = items;
    }

    @Override
    protected Object isStatusError(String code,String data){
        // A 201 returns null directly. Every other status is judged by the parent.
        if(code.equals("201"))
            return null;

        return super.isStatusError(code,data);
    }

    @Override
    protected String getPostData() {
        StringBuilder result = new StringBuilder("<viewingActivity><viewing id=\"");
        result.append(viewID);
        result.append("\"><start>");
        // The format of the start value comes from DateFormatterUtil.
        result.append(DateFormatterUtil.getDateFormatterString(start));
        result.append("</start>");
        // The clientTraceItems wrapper is written only when the list is non-null and not empty, so
        // an empty list produces the same body as a null list.
        if(items != null && items.size() != 0){
            result.append("<clientTraceItems>");
            // Each pair is written in list order as a clientTraceItem. For example, view v1 with
            // the item (device, phone) gives <viewingActivity><viewing
            // id="v1"><start>…</start><clientTraceItems><clientTraceItem><key>device</key><value>phone</value></clientTraceItem></clientTraceItems></viewing></viewingActivity>.
            for(ClientTrackItem item:items){
                result.append("<clientTraceItem><key>");
                result.append(item.getKey());
                result.append("</key><value>");
                result.append(item.getValue());
                result.append("</value></clientTraceItem>");
            }
            result.append("</clientTraceItems>");
        }
        result.append("</viewing></viewingActivity>");
        return result.toString();
    }

    @Override
    protected Object parseResponse(String responseData) {
        // Returns null because no result is read from the reply.
        return null;
    }
}
