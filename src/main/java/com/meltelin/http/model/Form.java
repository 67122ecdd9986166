/*
 * Represents a form made of FormItem entries plus a numeric id. It is parsed from a "forms" or
 * "form" XML element with a pull parser and written back out with getXML. fromXMLArray walks a
 * forms element and hands each form child to fromXMLObject, which in turn passes each formItem
 * child to FormItem.fromXMLObject. The item list and the id also travel through a Parcel via
 * ParcelWrapper, items first and then id.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Form extends BaseResponse {

	public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {

		public Form createFromParcel(Parcel in) {
			return new Form(in);
		}

		public Form[] newArray(int size) {
			return new Form[size];
		}

	};

	private List<FormItem> formItems = new ArrayList<FormItem>();
	private long id;

	public Form() {
		
	}
	
	/**
	 * Reading must follow writeToParcel's order: items first, then id, both after the superclass
	 * part.
	 */
	public Form(Parcel in) {
		super(in);
		ParcelWrapper p = new ParcelWrapper(in);
		p.readList(formItems, FormItem.class.getClassLoader());
		id = p.readLong();
	}
	
	/**
	 * Returns the forms parsed before any XmlPullParserException or IOException, skipping children
	 * other than form.
	 */
	public static List<Form> fromXMLArray(XmlPullParser parser) {
		List<Form> list = new ArrayList<Form>();
		try {
			parser.require(XmlPullParser.START_TAG, null, "forms");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("form")) {
					list.add(Form.fromXMLObject(parser));
				} else {
					parser.require(XmlPullParser.START_TAG, null, parser.getName());
					readText(parser);
					parser.require(XmlPullParser.END_TAG, null, parser.getName());
				}
			}
			parser.require(XmlPullParser.END_TAG, null, "forms");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Form fromXMLObject(XmlPullParser parser) {
		Form form = new Form();
		try {
			parser.require(XmlPullParser.START_TAG, null, "form");
			// The id is set only for an all-digit value, so "12a" or "-5" leaves it at 0.
			// isNumeric accepts digits of any length, and a value beyond the long range makes
			// Long.valueOf throw NumberFormatException, which is not caught here.
			String data = parser.getAttributeValue(null, "id");
			if (hasValue(data) && StringUtils.isNumeric(data)) {
				form.setId(Long.valueOf(data));
			}
			// The loop ends at the form's own end tag, provided each child handler leaves the
			// parser on that child's end tag. The parser is then left there for the caller's loop.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("formItem")) {
					FormItem formItem = FormItem.fromXMLObject(parser);
					// A formItem of unknown type produces no item and is passed over.
					if (formItem != null) {
						form.getFormItems().add(formItem);
					}
				} else {
					parser.require(XmlPullParser.START_TAG, null, parser.getName());
					readText(parser);
					parser.require(XmlPullParser.END_TAG, null, parser.getName());
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return form;
	}

	public List<FormItem> getFormItems() {
		return formItems;
	}

	public void setFormItems(List<FormItem> formItems) {
		this.formItems = formItems;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Joins each item's XML inside a form element carrying the id; for example, id 12 with no
	 * items gives <form id="12"></form>.
	 */
	public String getXML() {
		StringBuilder b = new StringBuilder();
		b.append("<form id=\"" + id + "\">");
		for (FormItem item : formItems) {
			b.append(item.getXML());
		}
		b.append("</form>");
		return b.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelWrapper p = new ParcelWrapper(dest);
		p.writeList(formItems);
		p.writeLong(id);
	}

}
