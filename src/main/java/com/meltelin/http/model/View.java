/*
 * Parses one "viewing" element into a response that carries an id, and moves it through Android
 * parcels. fromXMLObject leaves the pull parser on the element's closing tag, so a caller's loop
 * can continue from there. The parcel constructor must read fields in the same order that
 * writeToParcel writes them: the BaseResponse fields first, then the id.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class View extends BaseResponse {

    private String id;

    public View() {
        super();
    }

    /**
     * Reads the id after the base fields, matching the order in writeToParcel; reordering either
     * side would assign values to the wrong fields.
     */
    private View(Parcel in) {
        super(in);

        id = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public static View fromXMLObject(XmlPullParser pullParser) {

        View result = new View();

        try {
            // Throws unless the parser sits on a "viewing" start tag; the exception is caught
            // below and a View with a null id is returned.
            pullParser.require(XmlPullParser.START_TAG,null, "viewing");

            String id = pullParser.getAttributeValue(null, "id");
            if (hasValue(id)){
                result.setId(id);
            }

            // Skip everything up to the closing "viewing" tag
            while(pullParser.next() != XmlPullParser.END_TAG
                    || pullParser.getName() == null
                    || (pullParser.getName() != null && !pullParser.getName().equals("viewing"))
                    ){
                pullParser.getEventType();
            }

            pullParser.require(XmlPullParser.END_TAG,null, "viewing");

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(id);
    }

    public static final Parcelable.Creator<View> CREATOR = new Parcelable.Creator<View>() {
        @Override
        public View createFromParcel(Parcel in) {
            return new View(in);
        }

        @Override
        public View[] newArray(int size) {
            return new View[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

}
