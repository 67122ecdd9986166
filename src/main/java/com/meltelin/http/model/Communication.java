/*
 * Builds a communication record from a "communication" XML element and carries it between Android
 * components as a Parcelable. fromXMLObject walks the element's events and hands each child start
 * tag, by name, to a setter or to a nested parser for author and link entries. It returns whatever
 * was filled in, even when parsing stops on a caught exception. writeToParcel and the private
 * Parcel constructor are a pair: after the BaseResponse part, they must write and read the same
 * fields in the same order.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Communication extends BaseResponse {

    private String title;
    private Author author;
    private int duration;
    private Date start;
    /**
     * Starts as an empty list so the XML parser can append link entries through getLinks without a
     * null check; setLinks replaces the whole list.
     */
    private List<LinkInfo> links = new ArrayList<LinkInfo>();
    private int id;
    private Feed.FeedStatus status;
    private Feed.FeedFormat format;
    private String timeZone;
    private String description;

    public Communication() {
        // do nothing
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass part.
     * Changing one side without the other misaligns every value that follows.
     */
    private Communication(Parcel in) {
        super(in);
        id = in.readInt();
        description = in.readString();
        timeZone = in.readString();
        title = in.readString();
        author = in.readParcelable(Author.class.getClassLoader());
        // status and format are written as their names, or as null when they were never set.
        String statusName = in.readString();
        status = statusName == null ? null : Feed.FeedStatus.valueOf(statusName);
        String formatName = in.readString();
        format = formatName == null ? null : Feed.FeedFormat.valueOf(formatName);
        duration = in.readInt();
        // readValue gives back null when writeToParcel wrote a null start date.
        start = (Date) in.readValue(Date.class.getClassLoader());
        in.readList(links, LinkInfo.class.getClassLoader());
    }

    /**
     * Expects the parser to sit on the communication start tag and, on success, leaves it on the
     * matching end tag. Pull-parser and IO exceptions are printed and the partly filled object is
     * still returned. A non-numeric id, duration or start throws NumberFormatException, which is
     * not caught here.
     */
    public static Communication fromXMLObject(XmlPullParser parser) {
        Communication comm = new Communication();
        try {
            parser.require(XmlPullParser.START_TAG, null, "communication");
            String stringId = parser.getAttributeValue(null, "id");
            if (hasValue(stringId)) {
                comm.setId(Integer.valueOf(stringId));
            }
            // Runs until an end tag named communication. Start tags of unrecognised elements are
            // ignored, but the loop still steps through their children, so a known tag name nested
            // inside one is still picked up.
            while (parser.next() != XmlPullParser.END_TAG || parser.getName() == null
                    || (parser.getName() != null && !parser.getName().equals("communication"))) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("title")) {
                        comm.setTitle(readTagContent(parser, "title"));
                    } else if (parser.getName().equals("author")) {
                        comm.setAuthor(Author.fromXMLObject(parser));
                    } else if (parser.getName().equals("description")) {
                        comm.setDescription(readTagContent(parser, "description"));
                    } else if (parser.getName().equals("timeZone")) {
                        comm.setTimeZone(readTagContent(parser, "timeZone"));
                    } else if (parser.getName().equals("status")) {
                        // isValidState guards valueOf, so a missing or unmatched status becomes
                        // recorded instead of throwing IllegalArgumentException.
                        String status = readTagContent(parser, "status");
                        if (isValidState(status))
                            comm.setStatus(Feed.FeedStatus.valueOf(status));
                        else
                            comm.setStatus(Feed.FeedStatus.recorded);
                    } else if (parser.getName().equals("format")) {
                        // Unlike status, format has no fallback, so an unknown value leaves the
                        // format unset.
                        try {
                            comm.setFormat(Feed.FeedFormat.valueOf(readTagContent(parser, "format")));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    } else if (parser.getName().equals("duration")) {
                        comm.setDuration(Integer.valueOf(readTagContent(parser, "duration")));
                    } else if (parser.getName().equals("resources")) {
                        // Resource and feature content is skipped, not stored. The inner loop
                        // steps forward from the start tag to the end tag of the same name, and
                        // require confirms where it stopped.
                        parser.require(XmlPullParser.START_TAG, null, "resources");
                        while(parser.getEventType() != XmlPullParser.END_TAG || parser.getName() == null || !parser.getName().equals("resources")) parser.next();
                        parser.require(XmlPullParser.END_TAG, null, "resources");
                    } else if (parser.getName().equals("features")) {
                        parser.require(XmlPullParser.START_TAG, null, "features");
                        while(parser.getEventType() != XmlPullParser.END_TAG || parser.getName() == null || !parser.getName().equals("features")) parser.next();
                        parser.require(XmlPullParser.END_TAG, null, "features");
                    } else if (parser.getName().equals("start")) {
                        String start = readTagContent(parser, "start");
                        // The value is epoch seconds, converted to milliseconds in long
                        // arithmetic. For example, "1500000000" becomes 1500000000000 ms, a number
                        // too large for an int.
                        comm.setStart(new Date((Long.valueOf(start) * 1000)));
                    } else if (parser.getName().equals("link")) {
                        comm.getLinks().add(LinkInfo.fromXMLObject(parser));
                    }
                }
            }
            parser.require(XmlPullParser.END_TAG, null, "communication");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return comm;
    }

    /**
     * Accepts only a non-empty string equal, case-sensitively, to a Feed.FeedStatus constant name,
     * which is exactly what valueOf needs in order to succeed.
     */
    private static boolean isValidState(String state) {
        if(state == null || TextUtils.isEmpty(state))
            return false;
        for(Feed.FeedStatus fs : Feed.FeedStatus.values()) {
            if(state.equals(fs.name()))
                return true;
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public List<LinkInfo> getLinks() {
        return links;
    }

    public void setLinks(List<LinkInfo> links) {
        this.links = links;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Feed.FeedStatus getStatus() {
        return status;
    }

    public void setStatus(Feed.FeedStatus status) {
        this.status = status;
    }

    public Feed.FeedFormat getFormat() {
        return format;
    }

    public void setFormat(Feed.FeedFormat format) {
        this.format = format;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeString(timeZone);
        dest.writeString(title);
        dest.writeParcelable(author, flags);
        dest.writeString(status == null ? null : status.name());
        dest.writeString(format == null ? null : format.name());
        dest.writeInt(duration);
        // writeValue accepts a null Date, and the constructor reads it back as null.
        dest.writeValue(start);
        dest.writeList(links);
    }

    public static final Parcelable.Creator<Communication> CREATOR = new Parcelable.Creator<Communication>() {
        public Communication createFromParcel(Parcel in) {
            return new Communication(in);
        }

        public Communication[] newArray(int size) {
            return new Communication[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
