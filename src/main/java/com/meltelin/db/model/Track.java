/*
 * Holds one record of channel, communication, environment strings (lang, os, resolution,
 * platform), embed URL, track text, view id, duration and start time, converting it between a
 * database row, an Android Parcel and a space-separated string. New records come from the full
 * constructor, which stamps the start time. Records read back come from fromCursor or the Parcel
 * constructor, which copy the stored start instead. There are no enum fields, so parcelling
 * accepts null strings.
 */
package com.meltelin.db.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Track implements Parcelable {

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {

        public Track createFromParcel(Parcel parcel) {
            return new Track(parcel);
        }

        public Track[] newArray(int size) {
            return new Track[size];
        }

    };
    /**
     * Left at 0 by the full constructor; only fromCursor, setId or the parcel give it a value, so
     * a newly built Track has no row id until one is assigned.
     */
    private long id;
    private long channel;
    private long communication;
    private String lang;
    private String os;
    private String resolution;
    private String platform;
    private String embedUrl;
    private String track;
    private String viewID;
    private long duration;
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis in the full constructor or
     * from the start_time column.
     */
    private long start;

    public Track() {
    }

    /**
     * Parameters begin with viewID and duration, an order unlike the fields and the parcel, so
     * swapping any of the many String arguments still compiles. start is the construction moment,
     * not a passed value.
     */
    public Track(String viewID, long duration, long channel, long communication, String lang, String os, String resolution, String platform,
                 String embedUrl, String track) {
        this.channel = channel;
        this.communication = communication;
        this.lang = lang;
        this.os = os;
        this.resolution = resolution;
        this.platform = platform;
        this.embedUrl = embedUrl;
        this.track = track;
        this.viewID = viewID;
        this.duration = duration;
        this.start = System.currentTimeMillis();

    }

    /**
     * Reads the twelve fields in the order writeToParcel writes them; changing either method alone
     * shifts every later value into the wrong field.
     */
    private Track(Parcel in) {
        this.id = in.readLong();
        this.channel = in.readLong();
        this.communication = in.readLong();
        this.lang = in.readString();
        this.os = in.readString();
        this.resolution = in.readString();
        this.platform = in.readString();
        this.embedUrl = in.readString();
        this.track = in.readString();
        this.viewID = in.readString();
        this.duration = in.readLong();
        this.start = in.readLong();
    }

    /**
     * Column names differ from field names for embedUrl (emb_url), viewID (view_id) and start
     * (start_time). getColumnIndexOrThrow throws if any column is missing from the projection, and
     * the cursor must already be on a row.
     */
    public static Track fromCursor(Cursor c) {
        Track track = new Track();
        track.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        track.setChannel(c.getLong(c.getColumnIndexOrThrow("channel")));
        track.setCommunication(c.getLong(c.getColumnIndexOrThrow("communication")));
        track.setLang(c.getString(c.getColumnIndexOrThrow("lang")));
        track.setOs(c.getString(c.getColumnIndexOrThrow("os")));
        track.setResolution(c.getString(c.getColumnIndexOrThrow("resolution")));
        track.setPlatform(c.getString(c.getColumnIndexOrThrow("platform")));
        track.setEmbedUrl(c.getString(c.getColumnIndexOrThrow("emb_url")));
        track.setTrack(c.getString(c.getColumnIndexOrThrow("track")));
        track.setViewID(c.getString(c.getColumnIndexOrThrow("view_id")));
        track.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
        track.setStart(c.getLong(c.getColumnIndexOrThrow("start_time")));
        return track;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCommunication() {
        return communication;
    }

    public void setCommunication(long communication) {
        this.communication = communication;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getEmbedUrl() {
        return embedUrl;
    }

    public void setEmbedUrl(String embedUrl) {
        this.embedUrl = embedUrl;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public long getChannel() {
        return channel;
    }

    public void setChannel(long channel) {
        this.channel = channel;
    }

    public String getViewID() {
        return viewID;
    }

    public void setViewID(String viewID) {
        this.viewID = viewID;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(channel);
        dest.writeLong(communication);
        dest.writeString(lang);
        dest.writeString(os);
        dest.writeString(resolution);
        dest.writeString(platform);
        dest.writeString(embedUrl);
        dest.writeString(track);
        dest.writeString(viewID);
        dest.writeLong(duration);
        dest.writeLong(start);
    }

    @Override
    public String toString() {
        // Omits id and start, so two Tracks differing only in those print the same; null strings
        // appear as the text null through concatenation.
        return getViewID() + " " + getDuration() + " " + getChannel() + " " + getCommunication() + " " + getLang() + " " + getOs() + " " + getResolution() + " " + getPlatform() + " " + getEmbedUrl() + " " + getTrack();
    }
}
