/*
 * Posts the viewing duration for one view as XML to the viewing activity endpoint, with
 * utm_source=mobile fixed in the path. No response body is parsed.
 */
package com.midenex.http.impl;

import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;
import com.midenex.http.utils.LogUtil;

/**
 *<b>Request type:</b>
 *  POST
 * <b>URL:</b>
 *  /service/audience/viewing_activity?utm_source=mobile
 * <b>Description:</b>
 *  Sends the viewing duration for a view
 */
public class StartTracking extends MelteLinBaseXMLHTTP{
    private String viewID;
    private long duration;

    public StartTracking(String viewID,long duration) {
        super(false,null,null,"/service/audience/viewing_activity?utm_source=mobile",null, HTTPType.POST,
                new NormalRequest(
                        NormalRequest.ContentType.APPLICATION_XML,
                        NormalRequest.ContentType.APPLICATION_XML
                ));
        this.viewID = viewID;
        this.duration = duration;
    }

    @Override
    protected Object isStatusError(String code,String data){
        // A 201 returns null here and skips the parent's success log line. Every other code,
        // including 200, goes through the parent's rules.
        if(code.equals("201"))
            return null;

        return super.isStatusError(code,data);
    }

    @Override
    protected String getPostData() {
        // viewID and duration are inserted as given. For example, duration 4500 becomes
        // <duration>4500</duration>. The finished body is logged before it is returned.
        String request =  String.format("<viewingActivity><viewing id=\"%s\"><duration>%s</duration></viewing></viewingActivity>",viewID,String.valueOf(duration));
        LogUtil.log("TrackingRequest",request);
        return request;
    }

    @Override
    protected Object parseResponse(String responseData) {
        // Returns null because no result object is built from the reply.
        return null;
    }
}
