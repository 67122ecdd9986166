/*
 * Holds the state of one download: an id, a progress percentage, whether the result can be opened,
 * the source URL, the destination path, a state and a media type. It can travel through an Android
 * Parcel. There, writeToParcel and the private constructor handle id, canOpen, url,
 * destinationPath and percentage in the same order.
 */
package com.meltelin.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltelin.db.impl.DownloadsTableRequests;

public class BTDownload implements Parcelable {

    private long id;
    private int percentage;
    private boolean canOpen;
    private String url;
    private String destinationPath;
    /**
     * Holds one of the nested enum's values and stays null until setDownloadState is called.
     */
    private DownloadState downloadState;

    /**
     * Typed with DownloadsTableRequests.DownloadType, not the DownloadType enum declared further
     * down in this class.
     */
    private DownloadsTableRequests.DownloadType mediaType;


    public BTDownload() {
    }

    /**
     * Reads the five values in the same order writeToParcel writes them; changing the order on one
     * side without the other scrambles every later field.
     */
    private BTDownload(Parcel in) {
        id = in.readLong();
        // The boolean travels as a byte, so 1 becomes true, 0 becomes false, and any other nonzero
        // byte also reads as true.
        canOpen = in.readByte() != 0;
        url = in.readString();
        destinationPath = in.readString();
        percentage = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public boolean isCanOpen() {
        return canOpen;
    }

    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public DownloadsTableRequests.DownloadType getMediaType() {
        return mediaType;
    }

    public void setMediaType(DownloadsTableRequests.DownloadType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field; newArray only
     * allocates an empty array.
     */
    public static final Creator<BTDownload> CREATOR = new Creator<BTDownload>() {
        @Override
        public BTDownload createFromParcel(Parcel in) {
            return new BTDownload(in);
        }

        @Override
        public BTDownload[] newArray(int size) {
            return new BTDownload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public enum DownloadState {
        notDownloading, downloading, downloaded,error
    }

    public enum DownloadType {
        audio, video
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (canOpen ? 1 : 0));
        dest.writeString(url);
        dest.writeString(destinationPath);
        dest.writeInt(percentage);
    }
}
