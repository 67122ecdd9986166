/*
 * A text field of a form: it reads its validation result and read-only flag from XML attributes,
 * takes the element text through content, checks required input, and writes itself back as XML
 * attributes and escaped text. FormItem handles the shared parts; this class adds its three fields
 * to the parcel after the base state through ParcelWrapper.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;

public class TextItem extends FormItem {

	private String validationResult;

	private String text;

	private boolean readonly;

	public TextItem() {
		super();
	}

	public String getValidationResult() {
		return validationResult;
	}

	public void setValidationResult(String validationResult) {
		this.validationResult = validationResult;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public boolean isValid() {
		// A field that is not required is always valid; a required one fails only when text is
		// null or blank, so "  " fails and " a " passes.
		if (!isRequired()) {
			return true;
		} else if (text == null || text.trim().equals("")) {
			return false;
		}
		return true;
	}

	@Override
	protected void populateFromXMLObject(XmlPullParser parser) {
		String value;

		value = parser.getAttributeValue(null, "validationresult");
		if (hasValue(value))
			setValidationResult(value);

		value = parser.getAttributeValue(null, "readonly");
		// Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" give false.
		if (hasValue(value))
			setReadonly(Boolean.valueOf(value));
	}

	@Override
	protected void content(String value) {
		this.text = value;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelWrapper parcelWrapper = new ParcelWrapper(dest);
		parcelWrapper.writeString(validationResult);
		parcelWrapper.writeString(text);
		// Stored as 1 or 0; the parcel constructor treats only 1 as true.
		parcelWrapper.writeInt(readonly ? 1 : 0);
	}

	@Override
	protected String toXmlArguments() {
		String args = "";
		// Only a true flag is written, as readonly="true"; false is left out.
		if (this.readonly)
			args += " readonly=\"" + readonly + "\"";
		if (this.validationResult != null
				&& !this.validationResult.trim().equals(""))
			args += " validationresult=\""
					+ StringEscapeUtils.escapeXml11(this.validationResult)
					+ "\"";
		return args;
	}

	@Override
	protected void toXmlContent(StringBuilder xmlRequest) {
		// escapeXml11 returns null for null text, so nothing is appended in that case.
		String myText = StringEscapeUtils.escapeXml11(this.text);
		if (myText != null)
			xmlRequest.append(myText);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TextItem> CREATOR = new Parcelable.Creator<TextItem>() {

		@Override
		public TextItem createFromParcel(Parcel source) {
			return new TextItem(source);
		}

		@Override
		public TextItem[] newArray(int size) {
			return new TextItem[size];
		}
	};

	public TextItem(Parcel parcel) {
		super(parcel);
		ParcelWrapper pw = new ParcelWrapper(parcel);
		validationResult = pw.readString();
		text = pw.readString();
		readonly = pw.readInt() == 1;
	}

	@Override
	protected boolean hasTags() {
		return false;
	}

	@Override
	protected boolean tagCycle(XmlPullParser parser) {
		return false;
	}

}
