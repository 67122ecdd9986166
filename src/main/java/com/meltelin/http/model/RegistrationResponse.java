/*
 * Adds no fields of its own. Parsing is delegated to BaseResponse, and parceling is left to it,
 * since writeToParcel is not overridden here.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to a registration: only the base state and timestamp of &lt;response&gt; are read.
 */
public class RegistrationResponse extends BaseResponse {

	public static final Parcelable.Creator<RegistrationResponse> CREATOR = new Parcelable.Creator<RegistrationResponse>() {
		public RegistrationResponse createFromParcel(Parcel in) {
			return new RegistrationResponse(in);
		}

		public RegistrationResponse[] newArray(int size) {
			return new RegistrationResponse[size];
		}
	};

	public RegistrationResponse() {
	}

	/**
	 * Reads back only what BaseResponse wrote, because this class writes nothing of its own.
	 */
	private RegistrationResponse(Parcel in) {
		super(in);
	}

	public static RegistrationResponse fromXMLObject(XmlPullParser xpp) {
		RegistrationResponse response = new RegistrationResponse();
		// Fills the new object in place from the parser, and that same object is returned.
		BaseResponse.fromXMLObject(response, xpp);
		return response;
	}
}
