package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginResponse extends BaseResponse {

	// Properties
	private String externalID;

	private String fname;

	private String lname;

	private String timeZone;

	private String externalIdV2;

	public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable.Creator<LoginResponse>() {
		public LoginResponse createFromParcel(Parcel in) {
			return new LoginResponse(in);
		}

		public LoginResponse[] newArray(int size) {
			return new LoginResponse[size];
		}
	};

	public LoginResponse() {
	}

	/**
	 * The read order must match writeToParcel exactly, because Parcel fields carry no names.
	 */
	private LoginResponse(Parcel in) {
		super(in);
		this.externalID = in.readString();
		this.fname = in.readString();
		this.lname = in.readString();
		this.timeZone = in.readString();
		this.externalIdV2 = in.readString();
	}

	/**
	 * Given an XML pull parser it tries to create a LoginResponse from it
	 * 
	 * @return The LoginResponse instance
	 */
	public static LoginResponse fromXMLObject(XmlPullParser xpp) {
		LoginResponse lr = new LoginResponse();
		// Reads the shared BaseResponse data first. The loops below expect the parser to still be
		// inside the response element.
		BaseResponse.fromXMLObject(lr, xpp);

		try {
			// Stops at the first END_TAG at this level, which is where the response element
			// closes.
			while (xpp.next() != XmlPullParser.END_TAG) {
				if (xpp.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				// Only the user element is parsed. Other child elements of the response are
				// skipped whole, nested tags included.
				if (xpp.getName().equals("user")) {
					xpp.require(XmlPullParser.START_TAG, null, "user");

					// Both ids are taken from attributes. Child tags with the same names fall to
					// the skip branch below.
					String attr = xpp.getAttributeValue(null, "externalId");
					if (hasValue(attr)) {
						lr.setExternalID(attr);
					}

					attr = xpp.getAttributeValue(null, "externalIdV2");
					if (hasValue(attr)) {
						lr.setExternalIdV2(attr);
					}
					// move into the user tag
					while (xpp.next() != XmlPullParser.END_TAG) {

						if (xpp.getEventType() != XmlPullParser.START_TAG) {
							continue;
						}
						/*
						 * firstName lastName timeZone Ignore the two tags
						 * externalId and externalIdv2 They have been used a
						 * xml attributes
						 */
						if (xpp.getName().equals("firstName")) {
							lr.setFname(readTagContent(xpp, "firstName"));
						} else if (xpp.getName().equals("lastName")) {
							lr.setLname(readTagContent(xpp, "lastName"));
						} else if (xpp.getName().equals("timeZone")) {
							lr.setTimeZone(readTagContent(xpp, "timeZone"));
						}
						else {
							// Skips an unknown child by reading its text and checking that the
							// parser ends on that child's end tag. A child with nested elements
							// makes the require fail, and the parse then ends in the catch.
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
			// Parse errors are only logged, so the caller gets an object that may be partly
			// filled.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return lr;

	}

	/**
	 * @return the externalID
	 */
	public String getExternalID() {
		return externalID;
	}

	/**
	 * @param externalID
	 *            the externalID to set
	 */
	public void setExternalID(String externalID) {
		this.externalID = externalID;
	}

	/**
	 * @return the fname
	 */
	public String getFname() {
		return fname;
	}

	/**
	 * @param fname
	 *            the fname to set
	 */
	public void setFname(String fname) {
		this.fname = fname;
	}

	/**
	 * @return the lname
	 */
	public String getLname() {
		return lname;
	}

	/**
	 * @param lname
	 *            the lname to set
	 */
	public void setLname(String lname) {
		this.lname = lname;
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
	 * @return the externalIdV2
	 */
	public String getExternalIdV2() {
		return externalIdV2;
	}

	/**
	 * @param externalIdV2
	 *            the externalIdV2 to set
	 */
	public void setExternalIdV2(String externalIdV2) {
		this.externalIdV2 = externalIdV2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(this.externalID);
		out.writeString(this.fname);
		out.writeString(this.lname);
		out.writeString(this.timeZone);
		out.writeString(this.externalIdV2);
	}

}
