package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Presenter of a communication or feed entry, parsed from &lt;author&gt;&lt;name&gt;...&lt;/name&gt;&lt;/author&gt;.
 */
public class Author extends BaseResponse {

	private String name;

	public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
		public Author createFromParcel(Parcel in) {
			return new Author(in);
		}

		public Author[] newArray(int size) {
			return new Author[size];
		}
	};

	public Author() {
	}

	/**
	 * Base fields are read first, in the same order writeToParcel writes them.
	 */
	private Author(Parcel in) {
		super(in);
		name = in.readString();
	}

	/**
	 * The parser must be on an author start tag; it is left on the author end tag, which Feed's
	 * loop relies on. Other children (e.g. email, uri) must be text-only and are skipped.
	 */
	public static Author fromXMLObject(XmlPullParser parser) throws XmlPullParserException, IOException {
		Author author = new Author();
		parser.require(XmlPullParser.START_TAG, null, "author");
		// Every child is read up to its own end tag, so the first END_TAG reached at this level is
		// the author end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("name")) {
				// A second name element replaces the first.
				author.name = readTagContent(parser, "name");
			} else {
				// The name is taken from the parser itself, so this checks only that the event is
				// a start tag.
				parser.require(XmlPullParser.START_TAG, null, parser.getName());
				readText(parser);
				// Throws unless readText stopped on this child's end tag.
				parser.require(XmlPullParser.END_TAG, null, parser.getName());
			}
		}
		parser.require(XmlPullParser.END_TAG, null, "author");
		return author;
	}

	public String getName() {
		return name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(name);
	}
}
