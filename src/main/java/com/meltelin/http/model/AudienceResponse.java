/*
 * Builds an audience response, which holds a list of media URLs and an id, from either an
 * XmlPullParser positioned on an audience element or a JSON object, and carries it across Android
 * parcels. fromObject picks the XML or JSON path by its flag. The XML path hands the media element
 * to getUrlfromXMLObjectSources, while the JSON path reads id and the sources array directly.
 * Parse errors are caught and printed, so callers always get a response object, possibly with urls
 * left null.
 */
package com.meltelin.http.model;

import android.os.Parcel;

import com.meltelin.Helper.Utility;
import com.midenex.http.ParcelWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AudienceResponse extends BaseResponse
{

    /**
     * Set only by the JSON path; the XML path leaves it at 0.
     */
    private long id;

    private List<String> urls;

    public static final Creator<AudienceResponse> CREATOR = new Creator<AudienceResponse>()
    {

        @Override
        public AudienceResponse createFromParcel(Parcel source)
        {
            return new AudienceResponse(source);
        }

        @Override
        public AudienceResponse[] newArray(int size)
        {
            return new AudienceResponse[size];
        }
    };

    public AudienceResponse()
    {
        super();
    }

    /**
     * Reads back in the order writeToParcel wrote: BaseResponse's state and timestamp first, then
     * the URL list, which is filled into a fresh list.
     */
    private AudienceResponse(Parcel in)
    {
        super(in);
        ParcelWrapper pw = new ParcelWrapper(in);
        this.urls = new ArrayList<String>();
        pw.readStringList(urls);
    }

    /**
     * Create an audience with the data from XML or JSON parser.
     * 
     * @param parserObject the parser.
     * @param isJson true when the parser object is a JSON object.
     * @return the audience.
     */
    public static AudienceResponse fromObject(Object parserObject, boolean isJson)
    {
        // The flag alone decides the cast, so a parser object of the other type throws
        // ClassCastException, which is not caught here.
        if (isJson)
        {
            final JSONObject json = (JSONObject) parserObject;
            return fromJsonObject(json);
        }
        else
        {
            final XmlPullParser parser = (XmlPullParser) parserObject;
            return fromXMLObject(parser);
        }
    }

    /**
     * Create an audience with the data from XML object.
     * 
     * @param parser the parser.
     * @return the audience.
     */
    public static AudienceResponse fromXMLObject(XmlPullParser parser)
    {
        AudienceResponse response = new AudienceResponse();
        List<String> urls = new ArrayList<String>();

        try
        {
            parser.require(XmlPullParser.START_TAG, null, "audience");
            // Walks the children of audience until the first end tag at this level; each child is
            // either the media element or one whose text is read and discarded.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                else if (parser.getName().equals("media"))
                {
                    // A later media element replaces the URLs from an earlier one rather than
                    // adding to them.
                    urls = getUrlfromXMLObjectSources(parser);
                }
                else
                {
                    // Non-media children are consumed by reading their text, so the next loop step
                    // starts after their end tag.
                    parser.require(XmlPullParser.START_TAG, null, parser.getName());
                    BaseResponse.readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, parser.getName());
                }
            }

            parser.require(XmlPullParser.END_TAG, null, "audience");
            // Reached only when the whole element parsed; after an exception, urls stays null on
            // the returned response.
            response.setUrls(urls);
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
     * Collects the src attribute of each source child of media, in document order; for example,
     * two source tags give a two-item list. A source without src adds null, since
     * getAttributeValue returns null for a missing attribute.
     */
    private static List<String> getUrlfromXMLObjectSources(XmlPullParser parser)
    {
        List<String> urls = new ArrayList<String>();

        try
        {
            parser.require(XmlPullParser.START_TAG, null, "media");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                else
                {
                    if (parser.getName().equals("source"))
                    {
                        urls.add(parser.getAttributeValue(null, "src"));
                    }
                    // Every child, source or not, has its text read so the parser sits on that
                    // child's end tag before the next iteration.
                    parser.require(XmlPullParser.START_TAG, null, parser.getName());
                    BaseResponse.readText(parser);
                    parser.require(XmlPullParser.END_TAG, null, parser.getName());
                }
            }

            parser.require(XmlPullParser.END_TAG, null, "media");
        }
        catch (final XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return urls;
    }

    public static AudienceResponse fromJsonObject(JSONObject json)
    {
        AudienceResponse response = new AudienceResponse();
        try
        {
            // optString converts a numeric or string id and defaults to "0", so 42 becomes "42"
            // and then 42L. A non-numeric id throws NumberFormatException, caught below, which
            // leaves urls unset.
            response.setId(Long.parseLong(json.optString("id", "0")));

            List<String> urls = new ArrayList<String>();

            JSONArray sources = json.optJSONArray("sources");
            if (sources != null)
            {
                for (int i = 0; i < sources.length(); i++)
                {
                    // optString gives "" for a missing src, which the emptiness check then skips.
                    // A non-object entry makes optJSONObject return null, and the resulting
                    // exception ends parsing with urls unset.
                    String url = sources.optJSONObject(i).optString("src");
                    if (!Utility.isEmpty(url))
                    {
                        urls.add(url);
                    }
                }
            }
            response.setUrls(urls);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public List<String> getUrls()
    {
        return urls;
    }

    public void setUrls(List<String> urls)
    {
        this.urls = urls;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeStringList(urls);
    }
}
