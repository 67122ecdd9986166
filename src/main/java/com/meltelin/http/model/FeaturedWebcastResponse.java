/*
 * Wraps one page of featured webcasts with a flag that tells whether another page exists.
 * fromJSONObject fills both from a server reply, given the page number that was requested. The
 * parcel methods carry the list and the flag through ParcelWrapper in the same order.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedWebcastResponse extends BaseResponse {

	private List<FeaturedWebcast> fws = new ArrayList<FeaturedWebcast>();
	private boolean hasNext;

	public FeaturedWebcastResponse() {
		super();
	}

	private FeaturedWebcastResponse(Parcel in) {
		super(in);
		ParcelWrapper wrapper = new ParcelWrapper(in);
		wrapper.readList(fws, FeaturedWebcast.class.getClassLoader());
		// The flag travels as an int: 1 for true, 0 for false.
		hasNext = wrapper.readInt() == 1;
	}

	public static FeaturedWebcastResponse fromJSONObject(JSONObject json, int pageNumber) {
		FeaturedWebcastResponse response = new FeaturedWebcastResponse();
		try {

			if (json.has("webcasts")) {
				// fromJSONArray returns null on a malformed element, and that null then replaces
				// the empty list.
				response.setFws(FeaturedWebcast.fromJSONArray(json.getJSONArray("webcasts")));
			}

			if (json.has("links")) {
				JSONArray links = json.getJSONArray("links");
				// The whole links array is searched as one string. With pageNumber 2 it looks for
				// "page=3&", so a following-page link without a trailing ampersand leaves hasNext
				// false.
				String linkspagination = links.toString();

				// a next page exists when the links mention the following page number
				boolean hasNext = linkspagination.contains("page=" + (pageNumber + 1) + "&");
				response.setHasNext(hasNext);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	public List<FeaturedWebcast> getFws() {
		return fws;
	}

	public void setFws(List<FeaturedWebcast> fws) {
		this.fws = fws;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelWrapper wrapper = new ParcelWrapper(dest);
		wrapper.writeList(fws);
		wrapper.writeInt(hasNext ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<FeaturedWebcastResponse> CREATOR = new Parcelable.Creator<FeaturedWebcastResponse>() {
		public FeaturedWebcastResponse createFromParcel(Parcel in) {
			return new FeaturedWebcastResponse(in);
		}

		public FeaturedWebcastResponse[] newArray(int size) {
			return new FeaturedWebcastResponse[size];
		}
	};

}
