/*
 * Holds a form heading whose only data is its text, which is read from element content, written
 * out as escaped XML content and kept across Parcel round trips. The XML hooks report no child
 * tags and no attributes, so the text is the whole payload, and validation checks it only when the
 * item is required.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;

public class HeadingItem extends FormItem {

	private String text;

	public static final Parcelable.Creator<HeadingItem> CREATOR = new Parcelable.Creator<HeadingItem>() {
		public HeadingItem createFromParcel(Parcel in) {
			return new HeadingItem(in);
		}

		public HeadingItem[] newArray(int size) {
			return new HeadingItem[size];
		}
	};

	public HeadingItem() {
	}

	/**
	 * Reads the FormItem part first and the text second, in the same order writeToParcel writes
	 * them.
	 */
	public HeadingItem(Parcel in) {
		super(in);
		ParcelWrapper wrapper = new ParcelWrapper(in);
		text = wrapper.readString();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected boolean tagCycle(XmlPullParser xpp) {
		return false;
	}

	@Override
	protected void content(String content) {
		this.text = content;
	}

	@Override
	protected boolean hasTags() {
		return false;
	}

	@Override
	protected void populateFromXMLObject(XmlPullParser xpp) {
		// SKIP
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * A form item is valid if the text contains a valid String 
	 */
	@Override
	public boolean isValid() {
		//if it's not required then it's ok to be empty
		if(!isRequired()){
			return true;
		}
		boolean valid = true;
		// Whitespace-only text counts as empty: "  " trims to "", which makes a required heading
		// invalid.
		if(text == null || text.trim().equals("")){
			valid = false;
		} 
		return valid;
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		ParcelWrapper wrapper = new ParcelWrapper(out);
		wrapper.writeString(text);
	}

	@Override
	protected String toXmlArguments() {
		return "";
	}

	@Override
	protected void toXmlContent(StringBuilder builder) {
		// A null text writes no content; otherwise XML 1.1 escaping is applied, so '<' is written
		// as "&lt;".
		if (text != null)
			builder.append(StringEscapeUtils.escapeXml11(text));
	}
	
}
