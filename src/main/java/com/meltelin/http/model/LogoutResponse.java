package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogoutResponse extends BaseResponse {

	// Properties
	private String timeZone;

	/**
	 * Stays 0 when no realm id is received.
	 */
	private int realm;

	public static final Parcelable.Creator<LogoutResponse> CREATOR = new Parcelable.Creator<LogoutResponse>() {
		public LogoutResponse createFromParcel(Parcel in) {
			return new LogoutResponse(in);
		}

		public LogoutResponse[] newArray(int size) {
			return new LogoutResponse[size];
		}
	};

	public LogoutResponse() {
	}

	private LogoutResponse(Parcel in) {
		super(in);
		this.timeZone = in.readString();
		this.realm = in.readInt();
	}

	/**
	 * Given an XML pull parser it tries to create a LogoutResponse from it
	 * 
	 * @return The LogoutResponse instance
	 */
	public static LogoutResponse fromXMLObject(XmlPullParser xpp) {
		LogoutResponse lr = new LogoutResponse();
		// Reads the shared response data before walking through the child elements.
		BaseResponse.fromXMLObject(lr, xpp);

		try {
			// user
			// realm
			while (xpp.next() != XmlPullParser.END_TAG) {
				if (xpp.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				if (xpp.getName().equals("user")) {
					xpp.require(XmlPullParser.START_TAG, null, "user");
					// move into the user tag
					while (xpp.next() != XmlPullParser.END_TAG) {

						if (xpp.getEventType() != XmlPullParser.START_TAG) {
							continue;
						}
						/*
						 * timeZone realm
						 */
						if (xpp.getName().equals("timeZone")) {
							lr.setTimeZone(readTagContent(xpp, "timeZone"));
						}

						else if (xpp.getName().equals("realm")) {
							// Only the id attribute is read. The parser is then moved to the realm
							// end tag, so the inner loop goes on with the next child.
							xpp.require(XmlPullParser.START_TAG, null, "realm");
							/*
							 * read the id inside the tag realm
							 */

							String realmID = xpp.getAttributeValue(null, "id");
							if (hasValue(realmID)) {
								// A non-numeric id throws NumberFormatException, which the catches
								// below do not handle.
								lr.setRealm(Integer.valueOf(realmID));
							}
							readText(xpp);
							xpp.require(XmlPullParser.END_TAG, null, "realm");
						}
						else{
							// Skips any other child element. The same single-level text limit
							// applies as in LoginResponse.
							xpp.require(XmlPullParser.START_TAG, null, xpp.getName());
							readText(xpp);
							xpp.require(XmlPullParser.END_TAG, null, xpp.getName());
						}

					}

				} else {
					skipElement(xpp);
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return lr;

	}

	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @param timeZone
	 *            the timeZone to set
	 */
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @return the realm
	 */
	public int getRealm() {
		return realm;
	}

	/**
	 * @param realm
	 *            the realm to set
	 */
	public void setRealm(int realm) {
		this.realm = realm;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(this.timeZone);
		out.writeInt(this.realm);
	}

}
