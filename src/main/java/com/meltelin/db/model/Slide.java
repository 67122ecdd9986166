/*
 * Holds one slide download record linked by castID, converting between a database row (fromCursor)
 * and an Android Parcel (writeToParcel, and the private Parcel constructor reached through
 * CREATOR). Its state reuses Cast.DownloadState and is stored by constant name, so it must be
 * non-null when parcelled and a valid name when read.
 */
package com.meltelin.db.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Slide implements Parcelable {

    public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>() {

        public Slide createFromParcel(Parcel parcel) {
            return new Slide(parcel);
        }

        public Slide[] newArray(int size) {
            return new Slide[size];
        }

    };
    private long id;
    private long castID;
    private Cast.DownloadState downloaded;
    private String destination;
    private String url;
    private int percents;

    public Slide() {
    }

    /**
     * Must read in writeToParcel's order: id, castID, state name, destination, url, percents;
     * valueOf throws on an unknown name.
     */
    private Slide(Parcel in) {
        this.id = in.readLong();
        this.castID = in.readLong();
        this.downloaded = Cast.DownloadState.valueOf(in.readString());
        this.destination = in.readString();
        this.url = in.readString();
        this.percents = in.readInt();
    }

    /**
     * Needs a cursor positioned on a row whose projection holds every named column, or
     * getColumnIndexOrThrow throws; a null or unrecognised downloaded value makes valueOf throw.
     */
    public static Slide fromCursor(Cursor c) {
        Slide slide = new Slide();
        slide.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
        slide.setCastID(c.getLong(c.getColumnIndexOrThrow("cast_id")));
        slide.setDownloaded(Cast.DownloadState.valueOf(c.getString(c.getColumnIndexOrThrow("downloaded"))));
        slide.setDestination(c.getString(c.getColumnIndexOrThrow("destination")));
        slide.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        slide.setPercents(c.getInt(c.getColumnIndexOrThrow("percents")));
        return slide;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The only getter for the download state; unlike Cast there is no getDownloaded.
     */
    public Cast.DownloadState isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Cast.DownloadState downloaded) {
        this.downloaded = downloaded;
    }

    public long getCastID() {
        return castID;
    }

    public void setCastID(long castID) {
        this.castID = castID;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPercents() {
        return percents;
    }

    public void setPercents(int percents) {
        this.percents = percents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(castID);
        // name() throws NullPointerException if downloaded was never set, as on a Slide made with
        // the empty constructor.
        dest.writeString(downloaded.name());
        dest.writeString(destination);
        dest.writeString(url);
        dest.writeInt(percents);
    }
}
