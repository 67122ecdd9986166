/*
 * Base for form fields that are parsed from and written back to formItem XML elements.
 * fromXMLObject reads the type attribute to pick a concrete subclass and fills the shared
 * attributes. It then gives the subclass the start tag through populateFromXMLObject. The body is
 * read either child by child through tagCycle or as one text through content, depending on
 * hasTags. getXML does the reverse: it writes the shared attributes and leaves extra attributes
 * and the body to toXmlArguments and toXmlContent. The shared fields also go through a Parcel in
 * one fixed order.
 */
package com.meltelin.http.model;

import android.os.Parcel;

import com.midenex.http.ParcelWrapper;

import java.io.IOException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class FormItem extends BaseResponse {

	private enum FormItemType {
		heading, text, select, checkbox, unknown
	}

	private long id;
	private FormItemType type;
	private String displayName;
	private boolean hidden;
	private boolean required;
	private boolean scroll;
	private String label;

	protected FormItem() {

	}
	
	/**
	 * Field order must match writeToParcel below, after the superclass part.
	 */
	protected FormItem(Parcel in) {
		super(in);
		ParcelWrapper p = new ParcelWrapper(in);
		id = p.readLong();
		type = FormItemType.valueOf(p.readString());
		displayName = p.readString();
		hidden = p.readInt() == 1;
		required = p.readInt() == 1;
		scroll = p.readInt() == 1;
		label = in.readString();
	}
	
	/**
	 * Returns null when the parser is not on a formItem start tag or the type is unknown. If an
	 * XmlPullParserException or IOException occurs after the item is created, the partly filled
	 * item is returned.
	 */
	public static FormItem fromXMLObject(XmlPullParser parser) {
		FormItem item = null;
		try {
			parser.require(XmlPullParser.START_TAG, null, "formItem");
			FormItemType type = FormItemType.unknown;
			boolean multiple = false;
			// A type string outside the enum throws IllegalArgumentException and falls back to
			// unknown. multiple is then left false, which has no effect because unknown items are
			// skipped.
			try {
				String typeString = parser.getAttributeValue(null, "type");
				if (hasValue(typeString)) {
					type = FormItemType.valueOf(typeString);
				}
				String multipleString = parser.getAttributeValue(null, "multiple");
				if (hasValue(multipleString)) {
					multiple = Boolean.valueOf(multipleString);
				}
			} catch (IllegalArgumentException e) {
				type = FormItemType.unknown;
			}

			switch (type) {
			case text:
				item = new TextItem();
				break;
			case heading:
				item = new HeadingItem();
				break;
			case select:
				// A select with multiple="true" becomes a SelectItem, and any other select becomes
				// a ComboItem.
				item = multiple ? new SelectItem() : new ComboItem();
				break;
			case checkbox:
				item = new CheckBoxItem();
				break;
			default:
				// An unknown type has no matching subclass: its element is skipped whole and no
				// item is returned.
				skipElement(parser);
				return null;
			}
			item.setType(type);
			String id = parser.getAttributeValue(null, "id");
			if (hasValue(id)) {
				item.setId(Long.valueOf(id));
			}
			String displayName = parser.getAttributeValue(null, "displayname");
			if (hasValue(displayName)) {
				item.setDisplayName(displayName);
			}
			String hidden = parser.getAttributeValue(null, "hidden");
			if (hasValue(hidden)) {
				item.setHidden(Boolean.valueOf(hidden));
			}
			String required = parser.getAttributeValue(null, "required");
			if (hasValue(required)) {
				item.setRequired(Boolean.valueOf(required));
			}
			String scroll = parser.getAttributeValue(null, "scroll");
			if (hasValue(scroll)) {
				item.setScroll(Boolean.valueOf(scroll));
			}
			String label = parser.getAttributeValue(null, "label");
			if (hasValue(label)) {
				item.setLabel(label);
			}
			// The subclass hook runs while the parser still stands on the formItem start tag,
			// before any of the body is read.
			item.populateFromXMLObject(parser);
			if (item.hasTags()) {
				while (parser.next() != XmlPullParser.END_TAG) {
					// tagCycle returning true means the subclass handled this child. Otherwise the
					// child is passed over, which works only for an empty element: next() must
					// land directly on its end tag, or the require throws and the item is returned
					// as parsed so far.
					if (parser.getEventType() != XmlPullParser.START_TAG || item.tagCycle(parser)) {
						continue;
					}
					parser.require(XmlPullParser.START_TAG, null, parser.getName());
					String name = parser.getName();
					parser.next();
					parser.require(XmlPullParser.END_TAG, null, name);
				}
			} else {
				// Items without child tags take the whole body as one string.
				item.content(readTagContent(parser, "formItem"));
			}
			parser.require(XmlPullParser.END_TAG, null, "formItem");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return item;
	}

	protected abstract boolean tagCycle(XmlPullParser parser);

	protected abstract boolean hasTags();

	protected abstract void content(String content);

	protected abstract void populateFromXMLObject(XmlPullParser parser);

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public FormItemType getType() {
		return type;
	}

	public void setType(FormItemType type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isScroll() {
		return scroll;
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public abstract boolean isValid();
	
	protected abstract void toXmlContent(StringBuilder builder);
	
	protected abstract String toXmlArguments();
	
	/**
	 * Attributes appear only when set: false flags are left out, and so are blank displayname or
	 * label values. Those two are escaped with escapeXml11. For id 7, type text and label "A&B",
	 * the opening tag is <formItem id="7" type="text" label="A&amp;B">, followed by the subclass
	 * content and </formItem>.
	 */
	public final String getXML() {
		StringBuilder b = new StringBuilder();
		b.append("<formItem id=\"" + id + "\"");
		b.append(" type=\"" + type + "\"");
		if (displayName != null && !displayName.trim().equals("")) {
			b.append(" displayname=\"" + StringEscapeUtils.escapeXml11(displayName) + "\"");
		}
		if (hidden) {
			b.append(" hidden=\"" + hidden + "\"");
		}
		if (label != null && !label.trim().equals("")) {
			b.append(" label=\"" + StringEscapeUtils.escapeXml11(label) + "\"");
		}
		if (required) {
			b.append(" required=\"" + required + "\"");
		}
		if (scroll) {
			b.append(" scroll=\"" + scroll + "\"");
		}
		String arguments = toXmlArguments();
		if (arguments != null && !arguments.trim().equals("")) {
			b.append(" " + toXmlArguments() + ">");
		} else {
			b.append(">");
		}
		toXmlContent(b);
		b.append("</formItem>");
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
		p.writeLong(id);
		p.writeString(type.name());
		p.writeString(displayName);
		p.writeInt(hidden ? 1 : 0);
		p.writeInt(required ? 1 : 0);
		p.writeInt(scroll ? 1 : 0);
		p.writeString(label);
	}
}
