/*
 * Holds one downloadable cast record and converts it between three forms. fromCursor reads it from
 * a database row. writeToParcel, the private Parcel constructor and CREATOR carry it through an
 * Android Parcel. getVcr builds a ViewCommunicationResponse from the stored response text on first
 * use. Both enum fields are stored by constant name in the row and the parcel, so each must be
 * non-null when written and a valid name when read.
 */
package com.meltelin.db.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.midenex.http.impl.MelteLinBaseXMLHTTP;

public class Cast implements Parcelable {

    /**
     * Stored by constant name, so renaming or removing a constant makes existing rows and parcels
     * fail in valueOf.
     */
    public enum DownloadState {
        notDownloading, downloading, downloaded, error
    }

    public static final Parcelable.Creator<Cast> CREATOR = new Parcelable.Creator<Cast>() {

        public Cast createFromParcel(Parcel parcel) {
            return new Cast(parcel);
        }

        public Cast[] newArray(int size) {
            return new Cast[size];
        }

    };
    private long id;
    private String response;
    private long time;
    private DownloadState downloaded;
    private String destination;
    private DownloadsTableRequests.DownloadType type;
    private String url;
    private int percents;
    private long channelID;
    private long communicationID;
    /**
     * canOpen travels only through the parcel; fromCursor never sets it, so a Cast read from the
     * database has it false until setCanOpen is called.
     */
    private boolean canOpen;

    public Cast() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either side alone
     * misaligns every later read. valueOf throws IllegalArgumentException for a string that is not
     * a constant name.
     */
    private Cast(Parcel in) {
        this.id = in.readLong();
        this.response = in.readString();
        this.time = in.readLong();
        this.downloaded = DownloadState.valueOf(in.readString());
        this.destination = in.readString();
        this.type = DownloadsTableRequests.DownloadType.valueOf(in.readString());
        this.url = in.readString();
        this.percents = in.readInt();
        this.channelID = in.readLong();
        this.communicationID = in.readLong();
        this.canOpen = (in.readInt() == 1);
    }

    /**
     * The cursor must already be on a row; getColumnIndexOrThrow throws if a named column is
     * absent from the projection, and valueOf throws if downloaded or type holds a null or unknown
     * name.
     */
    public static Cast fromCursor(Cursor c) {
        Cast cast = new Cast();
        cast.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
        cast.setResponse(c.getString(c.getColumnIndexOrThrow("response")));
        cast.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
        cast.setDownloaded(DownloadState.valueOf(c.getString(c.getColumnIndexOrThrow("downloaded"))));
        cast.setDestination(c.getString(c.getColumnIndexOrThrow("destination")));
        cast.setType(DownloadsTableRequests.DownloadType.valueOf(c.getString(c.getColumnIndexOrThrow("type"))));
        cast.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
        cast.setPercents(c.getInt(c.getColumnIndexOrThrow("percents")));
        cast.setChannelID(c.getInt(c.getColumnIndexOrThrow("channel_id")));
        cast.setCommunicationID(c.getInt(c.getColumnIndexOrThrow("communication_id")));
        return cast;
    }

    public boolean isCanOpen() {
        return canOpen;
    }

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DownloadState getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(DownloadState downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Cache filled by the first getVcr call; it is not parcelled, so an unparcelled Cast parses
     * its response again on first use.
     */
    private ViewCommunicationResponse vcr = null;

    public ViewCommunicationResponse getVcr() {
        if (vcr == null)
            vcr = ViewCommunicationResponse.fromXMLObject(MelteLinBaseXMLHTTP.getXmlParser(getResponse()));
        return vcr;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public DownloadState isDownloaded() {
        return downloaded;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public DownloadsTableRequests.DownloadType getType() {
        return type;
    }

    public void setType(DownloadsTableRequests.DownloadType type) {
        this.type = type;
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

    public long getChannelID() {
        return channelID;
    }

    public void setChannelID(long channelID) {
        this.channelID = channelID;
    }

    public long getCommunicationID() {
        return communicationID;
    }

    public void setCommunicationID(long communicationID) {
        this.communicationID = communicationID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(response);
        dest.writeLong(time);
        // name() requires downloaded and type to be set before parcelling.
        dest.writeString(downloaded.name());
        dest.writeString(destination);
        dest.writeString(type.name());
        dest.writeString(url);
        dest.writeInt(percents);
        dest.writeLong(channelID);
        dest.writeLong(communicationID);
        // canOpen is sent as 1 or 0 and decoded by comparing with 1.
        dest.writeInt(canOpen ? 1 : 0);
    }

    // Identifier built from the channel and cast ids
    public int getUID() {
        // Combines the two ids with the multiply-by-31 pattern, folding each long to an int as
        // Long.hashCode does (low 32 bits XOR high 32 bits). Example: channelID 2, id 5 gives
        // 31*1+2 = 33, then 33*31+5 = 1028. Overflow wraps silently, and different pairs can give
        // the same value.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (channelID ^ (channelID >>> 32));
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
