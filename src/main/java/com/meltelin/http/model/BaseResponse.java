package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base for parsed server responses; carries a success flag and a timestamp that every subclass
 * parcels first.
 */
public abstract class BaseResponse implements Parcelable
{

    private boolean state;

    private long timestamp;

    public BaseResponse()
    {
    }

    protected BaseResponse(Parcel in)
    {
        super();
        // The flag is parcelled as an int: 1 for true, anything else false.
        this.state = in.readInt() == 1;
        this.timestamp = in.readLong();
    }

    /**
     * Read the basic information about the response.
     * 
     * @param response the response.
     * @param parser the parser.
     * @return the response with the data.
     */
    protected static BaseResponse fromXMLObject(final BaseResponse response, final XmlPullParser parser)
    {
        try
        {
            parser.require(XmlPullParser.START_TAG, null, "response");
            String state = parser.getAttributeValue(null, "state");
            if (hasValue(state))
            {
                // Any state other than "failed" counts as success; with no state attribute the
                // flag stays false.
                response.setState(!state.equals("failed"));
            }
            String timestamp = parser.getAttributeValue(null, "timestamp");
            if (hasValue(timestamp))
            {
                // A non-numeric timestamp throws NumberFormatException, which the catches here do
                // not handle.
                response.setTimestamp(Long.valueOf(timestamp));
            }
        }
        catch (final XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Check if the string has value (not null and not empty)
     * 
     * @param value the input string.
     * @return true when the string has value.
     */
    protected static boolean hasValue(String value)
    {
        return value != null && !value.equals("");
    }

    /**
     * Helper method to read the content of the tag and close the tag.
     * 
     * @param parser the parser.
     * @param tag the tag name.
     * @return the string with the content of the tag.
     */
    protected static String readTagContent(XmlPullParser parser, String tag)
    {
        try
        {
            parser.require(XmlPullParser.START_TAG, null, tag);
            String value = readText(parser);
            parser.require(XmlPullParser.END_TAG, null, tag);
            return value;
        }
        catch (final XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Null means the tag did not match or reading failed.
        return null;
    }

    /**
     * Moves the parser from a start tag to its matching end tag, past any nested elements.
     */
    protected static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }

    /**
     * Helper method to read the text content of the tag and move to the next tag.
     * 
     * @param parser the parser.
     * @return the string with the content of the tag.
     */
    protected static String readText(XmlPullParser parser)
    {
        try
        {
            // An element with no text, such as an empty tag, gives "" and the parser is left on
            // its end tag.
            String result = "";
            if (parser.next() == XmlPullParser.TEXT)
            {
                result = parser.getText();
                // Moves past the text to the end tag, so callers can check for it; an element with
                // nested content makes this throw.
                parser.nextTag();
            }
            return result;
        }
        catch (final XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Null, not "", means a parse or IO error.
        return null;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public boolean isState()
    {
        return state;
    }

    public void setState(boolean state)
    {
        this.state = state;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.state ? 1 : 0);
        dest.writeLong(this.timestamp);
    }
}
