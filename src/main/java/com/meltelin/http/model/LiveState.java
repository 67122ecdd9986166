/*
 * Holds the url attribute of a liveState element, read from a pull parser and carried through a
 * Parcel after the BaseResponse fields.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LiveState extends BaseResponse {

	private String url;

	public static final Parcelable.Creator<LiveState> CREATOR = new Parcelable.Creator<LiveState>() {
		public LiveState createFromParcel(Parcel in) {
			return new LiveState(in);
		}

		public LiveState[] newArray(int size) {
			return new LiveState[size];
		}
	};

	public LiveState() {

	}

	private LiveState(Parcel in) {
		super(in);
		this.url = in.readString();
	}

	public static LiveState fromXMLObject(XmlPullParser xpp) {
		LiveState ls = new LiveState();
		try {
			// Requires the parser to be on a liveState start tag; on failure the exception is
			// printed and a LiveState with a null url is returned.
			xpp.require(XmlPullParser.START_TAG, null, "liveState");
			String attr = xpp.getAttributeValue(null, "url");
			if (hasValue(attr)) {
				ls.setUrl(attr);
			}

			// Advances to the next start or end tag after the liveState start tag.
			xpp.nextTag();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ls;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(this.url);

	}

}
