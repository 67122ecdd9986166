/*
 * Models a channel with its title, description, strapline, keywords, statistics, rating and
 * featured webcasts, and builds it from a database cursor row, from JSON objects or arrays, or
 * from an XmlPullParser on a channel element. Each factory starts from an empty Channel and fills
 * only the fields its source supplies, leaving the others at their defaults. Statistics and
 * featured webcasts are parsed by their own classes' JSON factories. The Parcel constructor and
 * writeToParcel must list the fields in the same order, after BaseResponse's state and timestamp.
 */
package com.meltelin.http.model;

import android.database.Cursor;
import android.os.Parcel;

import com.midenex.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Channel extends BaseResponse
{

    private int id;
    
    private String title;

    private String description;

    private String strapline;

    private String keywords;

    private Statistic statistics;
    
    private double rating;

    /**
     * Starts as an empty mutable list; the Parcel constructor appends into this instance rather
     * than replacing it.
     */
    private List<FeaturedWebcast> featuredWebcasts = new ArrayList<FeaturedWebcast>();

    public static final Creator<Channel> CREATOR = new Creator<Channel>()
    {

        @Override
        public Channel createFromParcel(Parcel source)
        {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size)
        {
            return new Channel[size];
        }
    };

    public Channel()
    {
        super();
    }

    private Channel(Parcel in)
    {
        super(in);
        this.id = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.strapline = in.readString();
        this.keywords = in.readString();
        // Statistics and featured webcasts are rebuilt with their own classes' loaders so the
        // parcel can locate those app classes.
        this.statistics = in.readParcelable(Statistic.class.getClassLoader());
        this.rating = in.readDouble();
        in.readList(this.featuredWebcasts, FeaturedWebcast.class.getClassLoader());
    }

    /**
     * Maps one cursor row holding both channel and webinar columns into a channel with exactly one
     * featured webcast. getColumnIndexOrThrow throws IllegalArgumentException if any named column
     * is absent. Keywords, statistics and rating are not read from the row.
     */
    public static Channel fromCursor(Cursor cursor)
    {
        Channel channel = new Channel();
        channel.setId(cursor.getInt(cursor.getColumnIndexOrThrow("channel_id")));
        channel.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("channel_title")));
        channel.setStrapline(cursor.getString(cursor.getColumnIndexOrThrow("channel_subtitle")));
        channel.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("channel_description")));

        FeaturedWebcast webinar = new FeaturedWebcast();
        webinar.setId(cursor.getInt(cursor.getColumnIndexOrThrow("webinar_id")));
        webinar.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("webinar_title")));

        ThumbnailLink link = new ThumbnailLink();
        link.setHref(cursor.getString(cursor.getColumnIndexOrThrow("webinar_image")));
        webinar.setThumbnailLink(link);

        // The stored value is taken as milliseconds since the epoch, as Date(long) expects; for
        // example, 0 gives the epoch itself.
        webinar.setStart(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("webinar_date"))));

        // singletonList is immutable, so adding to this channel's webcast list later throws
        // UnsupportedOperationException.
        channel.setFeaturedWebcasts(Collections.singletonList(webinar));
        return channel;
    }

    /**
     * Populate a list of the channels from the JSON parser.
     * 
     * @param jsonArray the JSON list.
     * @return the list of channels.
     */
    public static List<Channel> fromJSONArray(JSONArray jsonArray)
    {
        // Any element that is not a JSON object makes getJSONObject throw, and the whole call
        // returns null instead of a partial list. An empty array gives an empty list.
        try
        {
            List<Channel> channels = new ArrayList<Channel>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                channels.add(fromJSONObject(jsonArray.getJSONObject(i)));
            }
            return channels;
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Populate the channel with the data from JSON parser.
     * 
     * @param channelObject the JSON channel.
     * @return the channel.
     */
    public static Channel fromJSONObject(final JSONObject channelObject)
    {
        Channel channel = new Channel();
        try
        {
            // Each field is read only when hasValidKey accepts the key. A JSONException on one
            // field skips all later fields but keeps those already set.
            if(JsonUtil.hasValidKey(channelObject, "id")){
                channel.setId(channelObject.getInt("id"));
            }
            if (JsonUtil.hasValidKey(channelObject, "title"))
            {
                channel.setTitle(channelObject.getString("title"));
            }
            if (JsonUtil.hasValidKey(channelObject, "description"))
            {
                channel.setDescription(channelObject.getString("description"));
            }
            if (JsonUtil.hasValidKey(channelObject, "strapline"))
            {
                channel.setStrapline(channelObject.getString("strapline"));
            }
            if (JsonUtil.hasValidKey(channelObject, "keywords"))
            {
                channel.setKeywords(channelObject.getString("keywords"));
            }
            if (JsonUtil.hasValidKey(channelObject, "statistics"))
            {
                channel.setStatistics(Statistic.fromJSONObject(channelObject.getJSONObject("statistics")));
            }
            if (JsonUtil.hasValidKey(channelObject, "rating"))
            {
                channel.setRating(JsonUtil.readDouble(channelObject, "rating"));
            }
            if (JsonUtil.hasValidKey(channelObject, "featuredWebcasts"))
            {
                final JSONArray featuredWebcastsArray = channelObject.getJSONArray("featuredWebcasts");
                channel.setFeaturedWebcasts(FeaturedWebcast.fromJSONArray(featuredWebcastsArray));
            }

        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Populate the channel with the data from XML parser.
     * 
     * @param parser the parser.
     * @return the channel response.
     */
    public static Channel fromXMLObject(final XmlPullParser parser)
    {
        Channel channel = new Channel();
        try
        {
            parser.require(XmlPullParser.START_TAG, null, "channel");

            // The id comes from an attribute, not a child tag. A non-numeric value throws
            // NumberFormatException, which neither catch block below handles.
            String id = parser.getAttributeValue(null, "id");
            if (hasValue(id))
            {
                channel.setId(Integer.valueOf(id));
            }

            // Keeps going past nested end tags and stops only at an end tag named channel, so
            // children at any depth are visited. For example, in
            // <channel><stats><x/></stats><title>T</title></channel> the end tags of x and stats
            // do not end the loop.
            while (parser.next() != XmlPullParser.END_TAG || parser.getName() == null || (parser.getName() != null && !parser.getName().equals("channel")))
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                // Only title and description are taken; the loop steps over other start tags event
                // by event.
                if (parser.getName().equals("title"))
                {
                    // readTagContent consumes through the matching end tag, so the loop condition
                    // never sees the end tag of title.
                    channel.setTitle(readTagContent(parser, "title"));
                }
                else if (parser.getName().equals("description"))
                {
                    channel.setDescription(readTagContent(parser, "description"));
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "channel");
        }
        catch (final XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return channel;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
    
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getStrapline()
    {
        return strapline;
    }

    public void setStrapline(String strapline)
    {
        this.strapline = strapline;
    }

    public String getKeywords()
    {
        return keywords;
    }

    public void setKeywords(String keywords)
    {
        this.keywords = keywords;
    }

    public Statistic getStatistics()
    {
        return statistics;
    }

    public void setStatistics(Statistic statistics)
    {
        this.statistics = statistics;
    }

    public double getRating()
    {
        return rating;
    }

    public void setRating(double rating)
    {
        this.rating = rating;
    }

    public List<FeaturedWebcast> getFeaturedWebcasts()
    {
        return featuredWebcasts;
    }

    public void setFeaturedWebcasts(List<FeaturedWebcast> featuredWebcasts)
    {
        this.featuredWebcasts = featuredWebcasts;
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
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.strapline);
        dest.writeString(this.keywords);
        // The order here must match the Parcel constructor exactly, or every later field is read
        // from the wrong position.
        dest.writeParcelable(this.statistics, flags);
        dest.writeDouble(this.rating);
        dest.writeList(this.featuredWebcasts);
    }
}
