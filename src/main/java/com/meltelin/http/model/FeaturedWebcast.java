/*
 * Holds one featured webcast and builds it from one of three sources: a JSON object from the
 * server, a database cursor row, or a Parcel. fromJSONArray maps each array element through
 * fromJSONObject. fromCursor reads a fixed set of named columns and leaves status and rating
 * unset. The Parcel constructor and writeToParcel share one field order, carrying the start date
 * as a formatted string and the thumbnail through ParcelWrapper.
 */
package com.meltelin.http.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;
import com.midenex.utils.DateFormatterUtil;
import com.midenex.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedWebcast extends BaseResponse {

	private int id;
	private String title;
	private FeaturedWebcastStatus status;
	private Date start;
	private int duration;
	private ThumbnailLink thumbnailLink;
	private int channelID;
	private String description;
	private String presenter;
	private double rating;
	private int totalViewings;

	public FeaturedWebcast() {
	}

	/**
	 * Must read the same sequence writeToParcel writes: the superclass part, then the fields, with
	 * the thumbnail read through the wrapper at the same position it was written.
	 */
	private FeaturedWebcast(Parcel in) {
		super(in);
		ParcelWrapper wrapper = new ParcelWrapper(in);
		id = in.readInt();
		title = in.readString();
		String statusName = in.readString();
		status = statusName == null ? null : FeaturedWebcastStatus.valueOf(statusName);
		// The date is rebuilt by parsing the string that getDateFormatString produced on the
		// writing side.
		start = DateFormatterUtil.getDateFormat(in.readString());
		duration = in.readInt();
		thumbnailLink = (ThumbnailLink) wrapper.readParcelable(ThumbnailLink.class.getClassLoader());
		channelID = in.readInt();
		description = in.readString();
		presenter = in.readString();
		rating = in.readDouble();
		totalViewings = in.readInt();
	}

	/**
	 * Returns null rather than a partial list when any element is not a JSON object, so callers
	 * get either every webcast or null.
	 */
	public static List<FeaturedWebcast> fromJSONArray(JSONArray jarray) {
		try {
			List<FeaturedWebcast> fws = new ArrayList<FeaturedWebcast>();
			for (int i = 0; i < jarray.length(); i++) {
				fws.add(FeaturedWebcast.fromJSONObject(jarray.getJSONObject(i)));
			}
			return fws;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each key is read only when JsonUtil.hasValidKey accepts it, and otherwise the field keeps
	 * its default. A JSONException stops reading and returns the fields set so far. An unknown
	 * status string makes valueOf throw IllegalArgumentException, which is not caught here.
	 */
	public static FeaturedWebcast fromJSONObject(JSONObject jobj) {
		FeaturedWebcast webcast = new FeaturedWebcast();
		try {
			if (JsonUtil.hasValidKey(jobj, "id")) {
				webcast.setId(jobj.getInt("id"));
			}
			if (JsonUtil.hasValidKey(jobj, "title")) {
				webcast.setTitle(jobj.getString("title"));
			}
			if (JsonUtil.hasValidKey(jobj, "status")) {
				webcast.setStatus(FeaturedWebcastStatus.valueOf(jobj.getString("status")));
			}
			if (JsonUtil.hasValidKey(jobj, "start")) {
				// Every Z character in the string is removed before parsing, so a timestamp with
				// that suffix reaches the formatter without it.
				webcast.setStart(DateFormatterUtil.getDateFormat(jobj.getString("start").replace("Z", "")));
			}
			if (JsonUtil.hasValidKey(jobj, "duration")) {
				webcast.setDuration(jobj.getInt("duration"));
			}
			if (JsonUtil.hasValidKey(jobj, "thumbnailLink")) {
				webcast.setThumbnailLink(ThumbnailLink.fromJSONObject(jobj.getJSONObject("thumbnailLink")));
			}
			if (JsonUtil.hasValidKey(jobj, "channel")) {
				// Only the id of the nested channel object is kept. A channel object without an id
				// throws JSONException and ends parsing.
				webcast.setChannelID(jobj.getJSONObject("channel").getInt("id"));
			}
			if (JsonUtil.hasValidKey(jobj, "description")) {
				webcast.setDescription(jobj.getString("description"));
			}
			if (JsonUtil.hasValidKey(jobj, "presenter")) {
				webcast.setPresenter(jobj.getString("presenter"));
			}
			if (JsonUtil.hasValidKey(jobj, "rating")) {
				webcast.setRating(jobj.getDouble("rating"));
			}
			if (JsonUtil.hasValidKey(jobj, "totalViewings")) {
				webcast.setTotalViewings(jobj.getInt("totalViewings"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return webcast;
	}

	/**
	 * Throws IllegalArgumentException if any named column is missing. c_date is read as epoch
	 * milliseconds, and the thumbnail gets only its href. Status and rating keep their defaults of
	 * null and 0.0.
	 */
	public static FeaturedWebcast fromCursor(Cursor cursor) {
		FeaturedWebcast fw = new FeaturedWebcast();
		fw.setId(cursor.getInt(cursor.getColumnIndexOrThrow("c_id")));
		fw.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("c_title")));
		fw.setStart(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("c_date"))));
		fw.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("c_duration")));
		ThumbnailLink link = new ThumbnailLink();
		link.setHref(cursor.getString(cursor.getColumnIndexOrThrow("c_thumbnail_link")));
		fw.setThumbnailLink(link);
		fw.setChannelID(cursor.getInt(cursor.getColumnIndexOrThrow("c_channelID")));
		fw.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("c_description")));
		fw.setPresenter(cursor.getString(cursor.getColumnIndexOrThrow("c_presenter")));
		fw.setTotalViewings(cursor.getInt(cursor.getColumnIndexOrThrow("c_views")));
		return fw;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public FeaturedWebcastStatus getStatus() {
		return status;
	}

	public void setStatus(FeaturedWebcastStatus status) {
		this.status = status;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public ThumbnailLink getThumbnailLink() {
		return thumbnailLink;
	}

	public void setThumbnailLink(ThumbnailLink thumbnailLink) {
		this.thumbnailLink = thumbnailLink;
	}

	public int getChannelID() {
		return channelID;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPresenter() {
		return presenter;
	}

	public void setPresenter(String presenter) {
		this.presenter = presenter;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public int getTotalViewings() {
		return totalViewings;
	}

	public void setTotalViewings(int totalViewings) {
		this.totalViewings = totalViewings;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelWrapper wrapper = new ParcelWrapper(dest);
		dest.writeInt(id);
		dest.writeString(title);
		// Status is null for cursor-built objects, so it travels as a null string there.
		dest.writeString(status == null ? null : status.name());
		// The date is sent as text so the Parcel constructor can rebuild it with getDateFormat.
		dest.writeString(DateFormatterUtil.getDateFormatString(start));
		dest.writeInt(duration);
		wrapper.writeParcelable(thumbnailLink, flags);
		dest.writeInt(channelID);
		dest.writeString(description);
		dest.writeString(presenter);
		dest.writeDouble(rating);
		dest.writeInt(totalViewings);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<FeaturedWebcast> CREATOR = new Parcelable.Creator<FeaturedWebcast>() {
		public FeaturedWebcast createFromParcel(Parcel in) {
			return new FeaturedWebcast(in);
		}

		public FeaturedWebcast[] newArray(int size) {
			return new FeaturedWebcast[size];
		}
	};

	/**
	 * Constant names must match the JSON status strings exactly, including lowercase, because
	 * fromJSONObject converts them with valueOf.
	 */
	public static enum FeaturedWebcastStatus {
		upcoming, live, processing, recorded;
	}
}
