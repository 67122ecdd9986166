/*
 * Carries five viewer and communication counters parsed from a JSON object and passed between
 * components through Parcel. fromJSONObject sets each counter only when its key passes
 * JsonUtil.hasValidKey, so absent keys leave that counter at zero. The parcel constructor must
 * read the base state and then the five ints in the same order writeToParcel writes them.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Statistic extends BaseResponse {

	private int viewedSeconds;

	private int upcomingCommunications;

	private int liveCommunications;

	private int recordedCommunications;

	private int subscribers;

	public static final Parcelable.Creator<Statistic> CREATOR = new Parcelable.Creator<Statistic>() {

		@Override
		public Statistic createFromParcel(Parcel source) {
			return new Statistic(source);
		}

		@Override
		public Statistic[] newArray(int size) {
			return new Statistic[size];
		}
	};

	/**
	 * Order mirrors writeToParcel: viewedSeconds, upcoming, live, recorded, subscribers.
	 */
	private Statistic(Parcel parcel) {
		super(parcel);
		viewedSeconds = parcel.readInt();
		upcomingCommunications = parcel.readInt();
		liveCommunications = parcel.readInt();
		recordedCommunications = parcel.readInt();
		subscribers = parcel.readInt();
	}

	public Statistic() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(viewedSeconds);
		dest.writeInt(upcomingCommunications);
		dest.writeInt(liveCommunications);
		dest.writeInt(recordedCommunications);
		dest.writeInt(subscribers);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getViewedSeconds() {
		return viewedSeconds;
	}

	public void setViewedSeconds(int viewedSeconds) {
		this.viewedSeconds = viewedSeconds;
	}

	public int getUpcomingCommunications() {
		return upcomingCommunications;
	}

	public void setUpcomingCommunications(int upcomingCommunications) {
		this.upcomingCommunications = upcomingCommunications;
	}

	public int getLiveCommunications() {
		return liveCommunications;
	}

	public void setLiveCommunications(int liveCommunications) {
		this.liveCommunications = liveCommunications;
	}

	public int getRecordedCommunications() {
		return recordedCommunications;
	}

	public void setRecordedCommunications(int recordedCommunications) {
		this.recordedCommunications = recordedCommunications;
	}

	public int getSubscribers() {
		return subscribers;
	}

	public void setSubscribers(int subscribers) {
		this.subscribers = subscribers;
	}

	public static Statistic fromJSONObject(JSONObject jObject) {
		Statistic statistic = new Statistic();
		// All keys are read inside one try, so a value getInt cannot convert, for instance "abc"
		// under liveCommunications, throws JSONException and leaves that counter and the two after
		// it at zero while the earlier two keep their values.
		try {
			// getInt also accepts numeric strings and truncates decimals, so "42" gives 42 and 3.9
			// gives 3.
			if (JsonUtil.hasValidKey(jObject, "viewedSeconds"))
				statistic.setViewedSeconds(jObject.getInt("viewedSeconds"));
			if (JsonUtil.hasValidKey(jObject, "upcomingCommunications"))
				statistic.setUpcomingCommunications(jObject
						.getInt("upcomingCommunications"));
			if (JsonUtil.hasValidKey(jObject, "liveCommunications"))
				statistic.setLiveCommunications(jObject
						.getInt("liveCommunications"));
			if (JsonUtil.hasValidKey(jObject, "recordedCommunications"))
				statistic.setRecordedCommunications(jObject
						.getInt("recordedCommunications"));
			if (JsonUtil.hasValidKey(jObject, "subscribers"))
				statistic.setSubscribers(jObject.getInt("subscribers"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statistic;
	}

}
