package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One slide of a recorded state, parsed from &lt;slide id="1" time="0" url="..."/&gt;; time is
 * the offset in seconds at which the slide is shown. Not the downloaded slide row
 * (com.meltelin.db.model.Slide).
 */
public class Slide extends BaseResponse {

	/**
	 * Stays 0 when the attribute is missing or empty, and the same holds for time.
	 */
	private int id;

	private int time;

	private String url;

	public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>() {
		public Slide createFromParcel(Parcel in) {
			return new Slide(in);
		}

		public Slide[] newArray(int size) {
			return new Slide[size];
		}
	};

	public Slide() {
	}

	/**
	 * Reads in the order writeToParcel writes: id, time, url.
	 */
	private Slide(Parcel in) {
		super(in);
		id = in.readInt();
		time = in.readInt();
		url = in.readString();
	}

	/**
	 * Reads the slide children of a slides element and leaves the parser on the slides end tag.
	 * Non-numeric id or time attributes throw NumberFormatException, which is not caught.
	 */
	public static List<Slide> fromXMLArray(XmlPullParser parser) throws XmlPullParserException, IOException {
		List<Slide> slides = new ArrayList<Slide>();
		parser.require(XmlPullParser.START_TAG, null, "slides");
		// Each slide is read up to its own end tag, so the first end tag met here is the slides one.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			// Any child other than slide throws XmlPullParserException.
			parser.require(XmlPullParser.START_TAG, null, "slide");
			Slide slide = new Slide();
			String value = parser.getAttributeValue(null, "id");
			if (hasValue(value)) slide.id = Integer.valueOf(value);
			value = parser.getAttributeValue(null, "time");
			// For example, time="75" shows the slide 75 seconds into the recording.
			if (hasValue(value)) slide.time = Integer.valueOf(value);
			// Null when the attribute is missing; unlike id and time, an empty value is kept.
			slide.url = parser.getAttributeValue(null, "url");
			// Assumes an empty slide element, so this lands on its end tag.
			parser.nextTag();
			slides.add(slide);
		}
		parser.require(XmlPullParser.END_TAG, null, "slides");
		return slides;
	}

	public int getId() {
		return id;
	}

	public int getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Same order as the Parcel constructor reads: id, time, url.
		dest.writeInt(id);
		dest.writeInt(time);
		dest.writeString(url);
	}
}
