package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The audio (or fallback) media of a recorded state, parsed from &lt;media url="..."/&gt;.
 */
public class Media extends BaseResponse {

	private String url;

	public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
		public Media createFromParcel(Parcel in) {
			return new Media(in);
		}

		public Media[] newArray(int size) {
			return new Media[size];
		}
	};

	public Media() {
	}

	private Media(Parcel in) {
		super(in);
		this.url = in.readString();
	}

	/**
	 * The parser must be on a media start tag; it is left on the media end tag. The url stays null
	 * when the attribute is missing or empty.
	 */
	public static Media fromXMLObject(XmlPullParser xpp) {
		// Always returns an object; after an error it holds whatever was read before it.
		Media media = new Media();
		try {
			xpp.require(XmlPullParser.START_TAG, null, "media");
			// getAttributeValue gives null when the attribute is absent.
			String attr = xpp.getAttributeValue(null, "url");
			if (hasValue(attr)) {
				media.url = attr;
			}
			// Expects an empty element, and moves to its end tag. A child element leaves the
			// parser on that child's start tag, and text throws.
			xpp.nextTag();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return media;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(this.url);
	}
}
