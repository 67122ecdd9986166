/*
 * Models a link element with href, rel, type and title, built from a pull parser, a DOM element or
 * JSON, and carried through a Parcel. Every builder starts from an empty LinkInfo and sets only
 * the fields found in the source, so absent values stay null. Parse errors are printed and the
 * partly filled object is returned, except in the JSON array reader, which returns null.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the simple `link` elements of the API.
 */
public class LinkInfo extends BaseResponse {

	private String href;

	private String rel;

	private String type;

	private String title;

	public static final Parcelable.Creator<LinkInfo> CREATOR = new Parcelable.Creator<LinkInfo>() {
		public LinkInfo createFromParcel(Parcel in) {
			return new LinkInfo(in);
		}

		public LinkInfo[] newArray(int size) {
			return new LinkInfo[size];
		}
	};

	public LinkInfo() {

	}

	/**
	 * Reads the BaseResponse part first, then the four strings in the order writeToParcel writes
	 * them; changing one side alone shifts every later field.
	 */
	private LinkInfo(Parcel in) {
		super(in);
		href = in.readString();
		rel = in.readString();
		type = in.readString();
		title = in.readString();
	}

	public static List<LinkInfo> fromJSONArray(JSONArray objects) {
		List<LinkInfo> infos;
		try {
			infos = new ArrayList<LinkInfo>();
			for (int i = 0; i < objects.length(); i++) {
				infos.add(LinkInfo.fromJSONObject(objects.getJSONObject(i)));
			}
			return infos;
		} catch (JSONException je) {
			je.printStackTrace();
			return null;
		}
	}

	public static LinkInfo fromXMLObject(XmlPullParser xpp) {
		LinkInfo info = new LinkInfo();
		try {
			// The parser must already be on a link start tag; otherwise require throws and the
			// empty LinkInfo is returned.
			xpp.require(XmlPullParser.START_TAG, null, "link");
			String attr = xpp.getAttributeValue(null, "href");
			if (hasValue(attr)) {
				info.setHref(attr);
			}
			attr = xpp.getAttributeValue(null, "rel");
			if (hasValue(attr)) {
				info.setRel(attr);
			}
			attr = xpp.getAttributeValue(null, "type");
			if (hasValue(attr)) {
				info.setType(attr);
			}
			attr = xpp.getAttributeValue(null, "title");
			if (hasValue(attr)) {
				info.setTitle(attr);
			}
			// Moves past the start tag; for an empty link element this lands on its end tag.
			xpp.nextTag();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public static LinkInfo fromXMLObject(Element e) {
		LinkInfo info = new LinkInfo();
		// The hasAttribute checks matter because getAttribute returns an empty string for a
		// missing attribute, which would otherwise replace the null field.
		if(e.hasAttribute("href")){
			info.setHref(e.getAttribute("href"));
		}
		if(e.hasAttribute("rel")){
			info.setRel(e.getAttribute("rel"));
		}
		if(e.hasAttribute("title")){
			info.setTitle(e.getAttribute("title"));
		}
		if(e.hasAttribute("type")){
			info.setType(e.getAttribute("type"));
		}
		return info;
	}

	public static LinkInfo fromJSONObject(JSONObject o) {
		LinkInfo info = new LinkInfo();
		try {
			if (JsonUtil.hasValidKey(o, "href")) {
				info.setHref(o.getString("href"));
			}
			if (JsonUtil.hasValidKey(o, "rel")) {
				info.setRel(o.getString("rel"));
			}
			if (JsonUtil.hasValidKey(o, "type")) {
				info.setType(o.getString("type"));
			}
			if (JsonUtil.hasValidKey(o, "title")) {
				info.setTitle(o.getString("title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(href);
		out.writeString(rel);
		out.writeString(type);
		out.writeString(title);
	}

}
