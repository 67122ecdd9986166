/*
 * Holds one page of subscribed channels with its links, parsed from JSON, and records whether any
 * link has rel "next" so callers can ask hasNextPage. Both lists start empty rather than null, so
 * the getters return an empty list when the JSON lacks a key. Parcel transfer covers the base
 * state and both lists.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedResponse extends BaseResponse {

	private List<Channel> channels = new ArrayList<Channel>();

	private List<LinkInfo> links = new ArrayList<LinkInfo>();

	/**
	 * Whether this page has a "next" link, as set by fromJSONObject.
	 */
	private boolean hasNext;

	public List<Channel> getChannels() {
		return channels;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

	public List<LinkInfo> getLinks() {
		return links;
	}

	public void setLinks(List<LinkInfo> links) {
		this.links = links;
	}

	public static final Parcelable.Creator<SubscribedResponse> CREATOR = new Parcelable.Creator<SubscribedResponse>() {
		@Override
		public SubscribedResponse createFromParcel(Parcel source) {
			return new SubscribedResponse(source);
		}

		@Override
		public SubscribedResponse[] newArray(int size) {
			return new SubscribedResponse[size];
		}
	};

	public SubscribedResponse() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(channels);
		dest.writeList(links);
	}

	private SubscribedResponse(Parcel source) {
		super(source);
		// Field initializers run before this body, so readList appends into the fresh empty lists.
		source.readList(channels, Channel.class.getClassLoader());
		source.readList(links, LinkInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Populate SubscribedResponse from a JSONObject
	 * 
	 * @param jObject
	 * @return SubscribedResponse populated
	 */
	public static SubscribedResponse fromJSONObject(JSONObject jObject) {
		SubscribedResponse subscribedResponse = new SubscribedResponse();
		try {
			if (JsonUtil.hasValidKey(jObject, "channels"))
				subscribedResponse.setChannels(Channel
						.fromJSONArray(jObject.getJSONArray("channels")));
			if (JsonUtil.hasValidKey(jObject, "links"))
				subscribedResponse.setLinks(LinkInfo.fromJSONArray(jObject
						.getJSONArray("links")));
			// optJSONArray returns null when "links" is absent or not an array, giving hasNext
			// false; otherwise the array is parsed a second time only to scan the rels.
			if (jObject.optJSONArray("links") != null) {
				List<LinkInfo> links = LinkInfo.fromJSONArray(jObject
						.optJSONArray("links"));
				subscribedResponse.hasNext = false;
				for (LinkInfo linkInfo : links) {
					// One link with rel "next" is enough: rels ["self","next"] give true, ["self"]
					// gives false.
					if (linkInfo.getRel().equals("next"))
						subscribedResponse.hasNext = true;
				}
			} else {
				subscribedResponse.hasNext = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return subscribedResponse;
	}

	public boolean hasNextPage() {
		return hasNext;
	}

}
