/*
 * Describes one thumbnail link (href, rel, type, title) parsed from JSON objects or arrays of them
 * and carried through Parcel. fromJSONArray turns each array element into a link through
 * fromJSONObject, which sets a field only when its key passes JsonUtil.hasValidKey. The parcel
 * constructor reads the base state and then the four strings in writeToParcel's order.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailLink extends BaseResponse {

	private String href;

	private String rel;

	private String type;

	private String title;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static final Parcelable.Creator<ThumbnailLink> CREATOR = new Parcelable.Creator<ThumbnailLink>() {

		@Override
		public ThumbnailLink createFromParcel(Parcel source) {
			return new ThumbnailLink(source);
		}

		@Override
		public ThumbnailLink[] newArray(int size) {
			return new ThumbnailLink[size];
		}
	};

	/**
	 * Reads href, rel, type and title in the same order writeToParcel writes them, after the base
	 * state.
	 */
	private ThumbnailLink(Parcel parcel) {
		super(parcel);
		href = parcel.readString();
		rel = parcel.readString();
		type = parcel.readString();
		title = parcel.readString();
	}

	public ThumbnailLink() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(href);
		dest.writeString(rel);
		dest.writeString(type);
		dest.writeString(title);
	}

	/**
	 * Populate a thumbnail link object from a JSONArray
	 * @param jArray
	 * @return List<ThumbnailLink> obteinedfrom the JSONArray received
	 */
	public static List<ThumbnailLink> fromJSONArray(JSONArray jArray) {
		// An empty array yields an empty list; an element that is not a JSON object makes
		// getJSONObject throw, and the whole call returns null rather than the links parsed so
		// far.
		try {
			List<ThumbnailLink> thumbnailLinks = new ArrayList<ThumbnailLink>();
			// Links keep the order of the array elements.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				ThumbnailLink link = ThumbnailLink.fromJSONObject(jObject);
				thumbnailLinks.add(link);
			}
			return thumbnailLinks;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Populate ThumbnailLink from a JSONObject
	 * @param jObject
	 * @return ThumbnailLink populated from JSONObject received
	 */
	public static ThumbnailLink fromJSONObject(JSONObject jObject) {
		ThumbnailLink thumbnailLink = new ThumbnailLink();
		try {
			// Missing keys leave the matching fields null.
			if (JsonUtil.hasValidKey(jObject, "href"))
				thumbnailLink.setHref(jObject.getString("href"));
			if (JsonUtil.hasValidKey(jObject, "rel"))
				thumbnailLink.setRel(jObject.getString("rel"));
			if (JsonUtil.hasValidKey(jObject, "type"))
				thumbnailLink.setType(jObject.getString("type"));
			if (JsonUtil.hasValidKey(jObject, "title"))
				thumbnailLink.setTitle(jObject.getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return thumbnailLink;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
