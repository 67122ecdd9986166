package com.meltelin.http.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An Atom feed: every &lt;entry&gt; in the document becomes a Feed (Feed.fromXMLObject); the other
 * elements are ignored.
 */
public class FeedResponse {

	/**
	 * Never null; it stays empty when the document has no entry.
	 */
	private List<Feed> feeds = new ArrayList<Feed>();

	/**
	 * Returns null when there is no parser (the body could not be parsed); on a parse or IO error
	 * the entries read so far are kept.
	 */
	public static FeedResponse fromXMLObject(XmlPullParser parser) {
		if (parser == null) {
			return null;
		}
		FeedResponse response = new FeedResponse();
		try {
			// Starts at the current tag, so a document whose root is an entry works too.
			// Feed.fromXMLObject leaves the parser on the entry end tag, so the scan goes on after it.
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("entry")) {
					// An exception inside one entry ends the whole scan, and the later entries are
					// dropped.
					response.feeds.add(Feed.fromXMLObject(parser));
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Errors are only printed. A caller cannot tell a cut-off feed from a complete one.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	public List<Feed> getFeeds() {
		return feeds;
	}
}
