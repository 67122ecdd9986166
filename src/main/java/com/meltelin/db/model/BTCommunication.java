/*
 * Models one communication and converts it between three forms: a JSON object, a database cursor
 * row and an Android Parcel. The JSON constructor fills most fields and falls back between
 * alternative keys, for example description or summary, presenter or author, and a nested or
 * top-level id. fromCursor fills only the columns it names, so the other fields keep their
 * defaults. writeToParcel and the private Parcel constructor must list the fields in exactly the
 * same order, because a Parcel carries no field names. Plain getters and setters let callers add
 * state such as download and favourite flags after construction.
 */
package com.meltelin.db.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.meltelin.Helper.Utility;
import com.meltelin.http.model.Source;
import com.meltelin.http.model.ThumbnailLink;

import j$.util.DesugarTimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BTCommunication implements Parcelable {

    /**
     * optDouble leaves this as NaN when the JSON has no rating; fromCursor instead stores the
     * whole-number column value widened to double.
     */
    private double rating;
    private int duration;
    private int audioStartTime;

    private String commID;
    private String channelID;

    private String code;
    private String title;
    private String mediaFileExt;

    private String author;

    private String status;
    private String format;

    private String summary;
    private String mediaFileNameOnDisk;
    private String lastKnownViewingId;
    private String previewImageURL;
    private String thumbnailURL;

    private String audioURL;
    private String videoURL;
    private String liveStateURL;
    private String calendarURL;
    private String channelWebcastUrl;

    private Date date;

    private List<Source> mediaSources;

    private int downloadStatus;
    private float downloadProgress;
    private int playCount;
    private int seekTime;

    /**
     * Derived from status by exact enum name, so it stays null when status is empty or names no
     * constant.
     */
    private CommunicationStatus statusCode;

    private boolean isDownloaded;
    private boolean isFavorited;
    private Date favoriteDate;
    private long downloadID;

    private boolean canopen;

    // Select audio/video communication
    private CommunicationFormat communicationFormat;

    /**
     * Starts as an empty list, so objects built by the JSON or cursor paths return a list from
     * getSlides; the Parcel path replaces it with the list read from the parcel.
     */
    private List<com.meltelin.http.model.Slide> slides = new ArrayList<com.meltelin.http.model.Slide>();

    private Cast.DownloadState downloaded;

    /**
     * The three utm values are set only through their setters and the Parcel path; the JSON
     * constructor and fromCursor never touch them.
     */
    private String utmCampaign;
    private String utmContent;
    private String utmTerm;

    public BTCommunication() {

    }

    /**
     * An unknown status or an unreadable start leaves only that field unset. Parsing stops at any
     * other IllegalArgumentException, so every field after the failing step keeps its default value.
     */
    public BTCommunication(JSONObject jsonObject) {

        try {
            // For a missing key, optDouble returns NaN and optInt returns 0, so absent numbers
            // never throw here.
            rating = jsonObject.optDouble("rating");
            duration = jsonObject.optInt("duration");
            audioStartTime = jsonObject.optInt("audioStartTime");
            // A nested communication object takes priority over the top-level id. For example,
            // {"id":"5","communication":{"id":"9"}} gives commID 9.
            JSONObject communication = jsonObject.optJSONObject("communication"); //for internal communication id
            if (communication != null) {
                commID = communication.optString("id");

            } else {
                commID = jsonObject.optString("id");

            }

            JSONObject channel = jsonObject.optJSONObject("channel");
            if (channel != null) {
                channelID = channel.optString("id");
            }
            // optString returns an empty string, not null, for a missing key, so this fallback to
            // channelId runs only when the channel object itself is absent.
            if (channelID == null) {
                channelID = jsonObject.optString("channelId");
            }

            channelWebcastUrl = jsonObject.optString("channelWebcastUrl");

            code = jsonObject.optString("code");
            title = jsonObject.optString("title");
            mediaFileExt = jsonObject.optString("mediaFileExt");

            author = jsonObject.optString("presenter");
            // With no presenter, the name is taken from the author object when one is present.
            if (author.equals("") && jsonObject.optJSONObject("author") != null){
                author = jsonObject.optJSONObject("author").optString("name");

            }
            status = jsonObject.optString("status");

            // An unknown status leaves statusCode unset; the fields after it are still read.
            if (!status.isEmpty()) {
                try {
                    // valueOf needs an exact, case-sensitive name match: "live" maps to live,
                    // while "Live" throws and is caught just below.
                    statusCode = CommunicationStatus.valueOf(status);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            format = jsonObject.optString("format");
            summary = jsonObject.optString("description");

            // description is preferred, and summary is read only when description is missing or
            // empty.
            if (summary.equals("")) {
                summary = jsonObject.optString("summary");
            }
            mediaFileNameOnDisk = jsonObject.optString("mediaFileNameOnDisk");
            lastKnownViewingId = jsonObject.optString("lastKnownViewingId");
            previewImageURL = jsonObject.optString("previewImageURL");
            audioURL = jsonObject.optString("audioURL");
            videoURL = jsonObject.optString("videoURL");
            liveStateURL = jsonObject.optString("liveStateURL");
            calendarURL = jsonObject.optString("calendarURL");

            format = jsonObject.optString("format");

            // A start value that is neither ISO text nor a number makes parseLong throw
            // NumberFormatException; date then stays unset and the fields after it are still read.
            try {
                date = getFormattedDate(jsonObject);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            downloadStatus = jsonObject.optInt("downloadStatus");
            // A missing downloadProgress gives NaN from optDouble, and the value is still NaN
            // after the float cast.
            downloadProgress = (float) jsonObject.optDouble("downloadProgress");
            // The view count is read from the totalViewings key, not a playCount key.
            playCount = jsonObject.optInt("totalViewings");
            seekTime = jsonObject.optInt("seekTime");

            // thumbnailLink sets thumbnailURL first, but a links entry titled thumbnail, read
            // below, overwrites it.
            if (jsonObject.optJSONObject("thumbnailLink") != null) {
                ThumbnailLink thumbnailLink = ThumbnailLink.fromJSONObject((jsonObject.optJSONObject("thumbnailLink")));

                if (thumbnailLink != null) {

                    thumbnailURL = thumbnailLink.getHref();
                }
            }

            // Each links entry is matched by its title, so a later entry with the same title
            // overwrites an earlier one. Entries that are not objects are skipped. A preview entry
            // also overrides the previewImageURL key read above.
            JSONArray jsonArray = jsonObject.optJSONArray("links");

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject linkJsonObject = jsonArray.optJSONObject(i);
                    if (linkJsonObject != null) {
                        if (linkJsonObject.optString("title").equals("preview")) {
                            previewImageURL = linkJsonObject.optString("href");
                        }

                        if (linkJsonObject.optString("title").equals("thumbnail")) {
                            thumbnailURL = linkJsonObject.optString("href");
                        }

                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the values in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other shifts every later read and scrambles the
     * object.
     */
    private BTCommunication(Parcel in) {
        rating = in.readDouble();
        duration = in.readInt();
        audioStartTime = in.readInt();
        commID = in.readString();
        channelID = in.readString();
        code = in.readString();
        title = in.readString();
        mediaFileExt = in.readString();
        author = in.readString();
        status = in.readString();
        format = in.readString();
        summary = in.readString();
        mediaFileNameOnDisk = in.readString();
        lastKnownViewingId = in.readString();
        previewImageURL = in.readString();
        thumbnailURL = in.readString();
        audioURL = in.readString();
        videoURL = in.readString();
        liveStateURL = in.readString();
        calendarURL = in.readString();
        // createTypedArrayList rebuilds each element through the Slide and Source CREATOR fields,
        // using the element count that writeTypedList recorded.
        slides = in.createTypedArrayList(com.meltelin.http.model.Slide.CREATOR);
        mediaSources = in.createTypedArrayList(Source.CREATOR);
        playCount = in.readInt();
        seekTime = in.readInt();
        // The date travels as a millisecond count and is rebuilt here as a new Date.
        date = new Date(in.readLong());
        utmCampaign = in.readString();
        utmContent = in.readString();
        utmTerm = in.readString();
        channelWebcastUrl = in.readString();
    }

    /**
     * Builds an instance from the current row using the c_-prefixed column names. The cursor must
     * already point at a valid row, and getColumnIndexOrThrow throws IllegalArgumentException for
     * any missing column. Fields with no column here, such as the media URLs, slides and
     * statusCode, keep their defaults.
     */
    public static BTCommunication fromCursor(Cursor cursor) {

        BTCommunication mCommunication = new BTCommunication();
        mCommunication.setCommID(cursor.getString(cursor.getColumnIndexOrThrow("c_id")));
        mCommunication.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("c_title")));
        mCommunication.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("c_status")));
        // Both date columns hold milliseconds, so a stored 0 gives a Date at the epoch rather than
        // null.
        mCommunication.setDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("c_date"))));
        mCommunication.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("c_duration")));
        // The thumbnail column fills previewImageURL, not thumbnailURL.
        mCommunication.setPreviewImageURL(cursor.getString(cursor.getColumnIndexOrThrow("c_thumbnail_link")));
        mCommunication.setChannelID(cursor.getString(cursor.getColumnIndexOrThrow("c_channelID")));
        mCommunication.setSummary(cursor.getString(cursor.getColumnIndexOrThrow("c_description")));
        mCommunication.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("c_presenter")));
        // The rating column is read with getInt and then widened to double, so any fraction is not
        // available on this path.
        mCommunication.setRating(cursor.getInt(cursor.getColumnIndexOrThrow("c_rating")));
        mCommunication.setPlayCount(cursor.getInt(cursor.getColumnIndexOrThrow("c_views")));
        // The int overload turns exactly 1 into true and every other value into false.
        mCommunication.setFavorited(cursor.getInt(cursor.getColumnIndexOrThrow("c_is_favourite")));
        mCommunication.setFavoriteDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("c_favourite_date"))));
        mCommunication.setDownloadID(cursor.getInt(cursor.getColumnIndexOrThrow("c_download_id")));

        return mCommunication;
    }

    public List<com.meltelin.http.model.Slide> getSlides() {
        return slides;
    }

    public void setSlides(List<com.meltelin.http.model.Slide> slides) {
        this.slides = slides;
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field. newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<BTCommunication> CREATOR = new Creator<BTCommunication>() {
        @Override
        public BTCommunication createFromParcel(Parcel in) {
            return new BTCommunication(in);
        }

        @Override
        public BTCommunication[] newArray(int size) {
            return new BTCommunication[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Writes the fields in the same sequence the private Parcel constructor reads them. The date
     * goes out as its millisecond value from getTime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(rating);
        dest.writeInt(duration);
        dest.writeInt(audioStartTime);
        dest.writeString(commID);
        dest.writeString(channelID);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(mediaFileExt);
        dest.writeString(author);
        dest.writeString(status);
        dest.writeString(format);
        dest.writeString(summary);
        dest.writeString(mediaFileNameOnDisk);
        dest.writeString(lastKnownViewingId);
        dest.writeString(previewImageURL);
        dest.writeString(thumbnailURL);
        dest.writeString(audioURL);
        dest.writeString(videoURL);
        dest.writeString(liveStateURL);
        dest.writeString(calendarURL);

        // writeTypedList records the list size before the elements, which lets
        // createTypedArrayList rebuild the list on the reading side.
        dest.writeTypedList(slides);

        dest.writeTypedList(mediaSources);
        dest.writeInt(playCount);
        dest.writeInt(seekTime);
        dest.writeLong(date.getTime());
        dest.writeString(utmCampaign);
        dest.writeString(utmContent);
        dest.writeString(utmTerm);
        dest.writeString(channelWebcastUrl);
    }

    // Parses "start" as an ISO date in GMT, falling back to epoch seconds
    public Date getFormattedDate(JSONObject jsonObject) {
        // A new formatter on each call means no formatter state is shared between callers. The
        // pattern expects a literal T and a trailing Z, and the GMT zone makes the clock fields
        // read as UTC.
        SimpleDateFormat stringFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        stringFormatter.setTimeZone(DesugarTimeZone.getTimeZone("GMT"));

        Date formattedDate;
        String startDate = jsonObject.optString("start");

        try {
            formattedDate = stringFormatter.parse(startDate);
        } catch (Exception e) {
            // Any failure to parse the text falls through to numeric seconds: a start of "1500"
            // becomes a Date 1,500,000 ms after the epoch. A missing key gives an empty string, so
            // an absent or non-numeric start makes parseLong throw NumberFormatException to the
            // caller.
            formattedDate = new Date(Long.parseLong(startDate) * 1000);
        }

        return formattedDate;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAudioStartTime() {
        return audioStartTime;
    }

    public void setAudioStartTime(int audioStartTime) {
        this.audioStartTime = audioStartTime;
    }

    public String getCommID() {
        return commID;
    }

    public void setCommID(String commID) {
        this.commID = commID;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaFileExt() {
        return mediaFileExt;
    }

    public void setMediaFileExt(String mediaFileExt) {
        this.mediaFileExt = mediaFileExt;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMediaFileNameOnDisk() {
        return mediaFileNameOnDisk;
    }

    public String getLastKnownViewingId() {
        return lastKnownViewingId;
    }

    public void setLastKnownViewingId(String lastKnownViewingId) {
        this.lastKnownViewingId = lastKnownViewingId;
    }

    public String getPreviewImageURL() {
        return previewImageURL;
    }

    public void setPreviewImageURL(String previewImageURL) {
        this.previewImageURL = previewImageURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getLiveStateURL() {
        return liveStateURL;
    }

    public void setLiveStateURL(String liveStateURL) {
        this.liveStateURL = liveStateURL;
    }

    public String getChannelWebcastUrl() {
        return channelWebcastUrl;
    }

    public void setChannelWebcastUrl(String channelWebcastUrl) {
        this.channelWebcastUrl = channelWebcastUrl;
    }

    public String getCalendarURL() {
        return calendarURL;
    }

    public void setCalendarURL(String calendarURL) {
        this.calendarURL = calendarURL;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<Source> getMediaSources() {
        return mediaSources;
    }

    public void setMediaSources(List<Source> mediaSources) {
        this.mediaSources = mediaSources;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public float getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(int seekTime) {
        this.seekTime = seekTime;
    }

    public CommunicationStatus getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(CommunicationStatus statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }

    /**
     * Only exactly 1 means favourited; values such as 0, 2 or -1 all give false.
     */
    public void setFavorited(int favorited) {

        if (favorited == 1) {
            isFavorited = true;
        } else {
            isFavorited = false;
        }
    }

    public long getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(long downloadID) {
        this.downloadID = downloadID;
    }

    public void setFavoriteDate(Date favoriteDate) {
        this.favoriteDate = favoriteDate;
    }

    public Date getFavoriteDate() {
        return favoriteDate;
    }

    public void setFavoriteDate(String s) {

    }

    /**
     * Constant names must match the status text exactly, since the JSON constructor converts that
     * text with valueOf.
     */
    public enum CommunicationStatus {
        upcoming, live, processing, recorded;
    }

    public enum CommunicationFormat {
        audio, video;
    }

    /**
     * Returns the 1/0 form that setFavorited(int) reads, so the two convert back and forth without
     * loss.
     */
    public int isFavorite() {
        if (isFavorited()) {
            return 1;
        } else
            return 0;
    }


    public Cast.DownloadState getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Cast.DownloadState downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isCanopen() {
        return canopen;
    }

    public void setCanopen(boolean canopen) {
        this.canopen = canopen;
    }

    public CommunicationFormat getCommunicationFormat() {
        return communicationFormat;
    }

    public void setCommunicationFormat(CommunicationFormat communicationFormat) {
        this.communicationFormat = communicationFormat;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public String getUtmContent() {
        return utmContent;
    }

    public String getUtmTerm() {
        return utmTerm;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public void setUtmContent(String utmContent) {
        this.utmContent = utmContent;
    }

    /**
     * Unlike the other utm setters, this one ignores a value that Utility.isEmpty reports as empty
     * and keeps the earlier term.
     */
    public void setUtmTerm(String utmTerm) {
        if (!Utility.isEmpty(utmTerm)) {
            this.utmTerm = utmTerm;
        }
    }


}
