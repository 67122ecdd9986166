/*
 * Holds one media source's attributes (address, type, codecs, media, bitrate, start, end, length),
 * filled from the attributes of a "source" XML start tag and passed between Android components
 * through Parcel. Parcel reading and writing both handle BaseResponse state first and then the
 * eight fields in one fixed order, so the two sides must change together. Attributes absent from
 * the XML leave the strings null and the numbers zero.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Source extends BaseResponse {

	private String src;

	private String type;

	private String codecs;

	private String media;

	private int bitrate;

	private int start;

	private int end;

	private int length;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCodecs() {
		return codecs;
	}

	public void setCodecs(String codecs) {
		this.codecs = codecs;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>() {

		@Override
		public Source createFromParcel(Parcel source) {
			return new Source(source);
		}

		@Override
		public Source[] newArray(int size) {
			return new Source[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: base state, four strings, then four ints; a
	 * mismatch would shift every later value into the wrong field.
	 */
	private Source(Parcel parcel) {
		super(parcel);
		src = parcel.readString();
		type = parcel.readString();
		codecs = parcel.readString();
		media = parcel.readString();
		bitrate = parcel.readInt();
		start = parcel.readInt();
		end = parcel.readInt();
		length = parcel.readInt();
	}

	public Source() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(src);
		dest.writeString(type);
		dest.writeString(codecs);
		dest.writeString(media);
		dest.writeInt(bitrate);
		dest.writeInt(start);
		dest.writeInt(end);
		dest.writeInt(length);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Populats Source from a XMLObject
	 * @param parser
	 * @return Source object parsed from parser.
	 */
	public static Source fromXMLObject( XmlPullParser parser ) {
		Source mySource = new Source();
			try {
				// Throws unless the parser sits on a "source" start tag; that exception is caught
				// below and a Source with all defaults is returned.
				parser.require(XmlPullParser.START_TAG, null, "source");
				String value;
				value = parser.getAttributeValue(null,"src");
				if(hasValue(value)) mySource.setSrc(value);
				value = parser.getAttributeValue(null,"type");
				if(hasValue(value)) mySource.setType(value);
				value = parser.getAttributeValue(null,"codecs");
				if(hasValue(value)) mySource.setCodecs(value);
				value = parser.getAttributeValue(null,"media");
				if(hasValue(value)) mySource.setMedia(value);
				value = parser.getAttributeValue(null,"bitrate");
				// A non-numeric value such as "12k" makes Integer.valueOf throw
				// NumberFormatException, which neither catch clause handles, so it reaches the
				// caller.
				if(hasValue(value)) mySource.setBitrate(Integer.valueOf(value));
				value = parser.getAttributeValue(null,"start");
				if(hasValue(value)) mySource.setStart(Integer.valueOf(value));
				value = parser.getAttributeValue(null,"end");
				if(hasValue(value)) mySource.setEnd(Integer.valueOf(value));
				value = parser.getAttributeValue(null,"length");
				if(hasValue(value)) mySource.setLength(Integer.valueOf(value));
				// Moves on to the next tag, which is the end tag for a self-closing source
				// element, so the caller continues after this element.
				parser.nextTag();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return mySource;
	}

}
