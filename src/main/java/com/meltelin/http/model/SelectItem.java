package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;

public class SelectItem extends FormItem {

	/*
	 * <select validationresult="Please enter your organization" prompt=
	 * "Select an option" multiple="true"> <option>Org 1</option>
	 * <option>Org 2</option> </select>
	 */

	private String validationResult;

	private String prompt;

	private boolean multiple;

	private List<OptionItem> options = new ArrayList<OptionItem>();

	public static final Parcelable.Creator<SelectItem> CREATOR = new Parcelable.Creator<SelectItem>() {
		public SelectItem createFromParcel(Parcel in) {
			return new SelectItem(in);
		}

		public SelectItem[] newArray(int size) {
			return new SelectItem[size];
		}
	};

	public SelectItem() {

	}

	public SelectItem(Parcel in) {
		super(in);
		ParcelWrapper wrapper = new ParcelWrapper(in);
		this.validationResult = wrapper.readString();
		this.prompt = wrapper.readString();
		this.multiple = wrapper.readInt() == 1 ? true : false;
		// Appends to the list that was created when the field was declared.
		wrapper.readList(options, OptionItem.class.getClassLoader());
	}

	/**
	 * @return the validationResult
	 */
	public String getValidationResult() {
		return validationResult;
	}

	/**
	 * @param validationResult
	 *            the validationResult to set
	 */
	public void setValidationResult(String validationResult) {
		this.validationResult = validationResult;
	}

	/**
	 * @return the prompt
	 */
	public String getPrompt() {
		return prompt;
	}

	/**
	 * @param prompt
	 *            the prompt to set
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * @return the options
	 */
	public List<OptionItem> getOptions() {
		return options;
	}

	/**
	 * @param options
	 *            the options to set
	 */
	public void setOptions(List<OptionItem> options) {
		this.options = options;
	}

	/**
	 * @return the multiple
	 */
	public boolean isMultiple() {
		return multiple;
	}

	/**
	 * @param multiple
	 *            the multiple to set
	 */
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	/**
	 * A select item is valid if at least one option is checked
	 */
	@Override
	public boolean isValid() {
		// if it's not required then it's ok to be empty
		if (!isRequired()) {
			return true;
		}
		// Required selects need at least one selected option. A required select with no options is
		// always invalid.
		boolean valid = false;
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).isSelected()) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	/* Read the xml content */
	@Override
	protected void populateFromXMLObject(XmlPullParser xpp) {
		// populate the attribute of this object

		String attr = xpp.getAttributeValue(null, "validationresult");
		if (hasValue(attr)) {
			setValidationResult(attr);
		}

		attr = xpp.getAttributeValue(null, "prompt");
		if (hasValue(attr)) {
			setPrompt(attr);
		}

		attr = xpp.getAttributeValue(null, "multiple");
		if (hasValue(attr)) {
			// Any value other than a case-insensitive "true" parses as false.
			setMultiple(Boolean.valueOf(attr));
		}

	}

	@Override
	protected boolean tagCycle(XmlPullParser xpp) {
		// Each option tag becomes an OptionItem, selected when its selected attribute is "true".
		// Tag cycles for names other than option return false.
		if (xpp.getName().equals("option")) {
			boolean selected = Boolean.valueOf(xpp.getAttributeValue(null, "selected"));
			String option = readTagContent(xpp, "option");
			getOptions().add(new OptionItem(option, selected));
			return true;
		}
		return false;
	}

	@Override
	protected void content(String content) {
		// the options are read as tags; the select itself has no text content
		/*
		 * <select validationresult="Please enter your country" prompt=
		 * "Select your country"> </select>
		 */
	}

	@Override
	protected boolean hasTags() {
		return true;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		ParcelWrapper wrapper = new ParcelWrapper(out);
		wrapper.writeString(validationResult);
		wrapper.writeString(prompt);
		wrapper.writeInt(multiple ? 1 : 0);
		wrapper.writeList(options);
	}

	@Override
	protected String toXmlArguments() {
		String xmlArguments = "";
		// Changes the stored prompt as a side effect, so getPrompt returns "" after XML output
		// instead of null.
		if (prompt == null) {
			prompt = "";
		}
		// validationresult is written only when it is non-blank. prompt is always written.
		if (validationResult != null && !validationResult.trim().equals("")) {
			xmlArguments += "validationresult=\"" + StringEscapeUtils.escapeXml(validationResult) + "\" ";
		}
		xmlArguments += "prompt=\"" + StringEscapeUtils.escapeXml(prompt) + "\"";
		if (multiple) {
			xmlArguments += " multiple=\"true\"";
		}
		return xmlArguments;
	}

	@Override
	protected void toXmlContent(StringBuilder builder) {
		String xmlContent = "";
		for (OptionItem o : options) {
			// Selection is written as selected="true" on the option. Unselected options carry no
			// attribute.
			if (o.isSelected()) {
				xmlContent += "<option selected=\"true\">";
			} else {
				xmlContent += "<option>";
			}
			xmlContent += StringEscapeUtils.escapeXml(o.getOption());
			xmlContent += "</option>";
		}
		builder.append(xmlContent);
	}

}
