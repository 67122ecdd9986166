/*
 * Holds an external user identifier taken from the "Id" key of a JSON object and written to the
 * parcel after the base state through ParcelWrapper.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;

import java.util.Iterator;

import org.json.JSONObject;

public class UserExternalIDResponse extends BaseResponse {

	private String externalId;

	public static final Parcelable.Creator<UserExternalIDResponse> CREATOR = new Parcelable.Creator<UserExternalIDResponse>() {

		@Override
		public UserExternalIDResponse createFromParcel(Parcel source) {
			return new UserExternalIDResponse(source);
		}

		@Override
		public UserExternalIDResponse[] newArray(int size) {
			return new UserExternalIDResponse[size];
		}
	};

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public UserExternalIDResponse() {
	}

	private UserExternalIDResponse(Parcel parcel) {
		super(parcel);
		ParcelWrapper pw = new ParcelWrapper(parcel);
		this.externalId = pw.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelWrapper pw = new ParcelWrapper(dest);
		pw.writeString(this.externalId);
	}

	public static UserExternalIDResponse fromJSONObject(JSONObject jObject) {
		UserExternalIDResponse response = new UserExternalIDResponse();
		try {
			// Scans every key for an exact, case-sensitive match on "Id"; "id" or "ID" is ignored
			// and externalId stays null.
			Iterator<?> keys = jObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				if (key.equals("Id")) {
					// A value that is not a String, such as the number 7, fails the cast; the
					// broad catch takes the ClassCastException and externalId remains null.
					response.setExternalId((String) jObject.get(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
