/*
 * Holds one webcast feed entry and builds it from either of two XML shapes: a pull parser
 * positioned on an "entry" element with bt-prefixed extension tags, or a DOM document whose
 * "webcast" elements each become one Feed. Both parsers create a Feed with the no-argument
 * constructor and fill it through the setters. They catch failures and return what was built so
 * far: the pull parser catches XML and I/O errors, and the DOM path catches any exception. The
 * object also travels between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order, after the BaseResponse part
 * handled by the superclass.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltelin.Helper.DateHelper;
import com.midenex.utils.DateFormatterUtil;
import com.midenex.utils.DecimalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Feed extends BaseResponse {

	/**
	 * Android rebuilds a Feed from a Parcel through this creator, which calls the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {

		public Feed createFromParcel(Parcel in) {
			return new Feed(in);
		}

		public Feed[] newArray(int size) {
			return new Feed[size];
		}

	};

	public enum FeedStatus {
		upcoming, live, processing, recorded
	}

	public enum FeedFormat {
		audio, video
	}

	private String id;
	private Date updated;
	private String title;
	private Author author;
	private String summary;
	private int communication;
	private int channel;
	private FeedStatus status;
	private FeedFormat format;
	private int duration;
	private Date start;
	private Date entryTime;
	private Date closeTime;
	private double rating;
	private boolean hidden;
	private boolean featured;
	private List<LinkInfo> links = new ArrayList<LinkInfo>();
	private String presenter;
	private String keywords;
	private long totalViewings;
	private String visibility;
	private int ratingCount;

	public Feed() {

	}

	/**
	 * Reads one entry element from a parser positioned on its start tag and stops on the matching
	 * end tag. Each recognised child sets one field, and links accumulate in order.
	 * XmlPullParserException and IOException are printed and the Feed built so far is returned. A
	 * NumberFormatException from a numeric tag, or an IllegalArgumentException from an unknown
	 * status, is not caught and leaves the method.
	 */
	public static Feed fromXMLObject(XmlPullParser parser) {
		Feed feed = new Feed();
		try {
			parser.require(XmlPullParser.START_TAG, null, "entry");
			// The loop stops at the first END_TAG that next() returns, so every branch below must
			// consume its child through the child's own end tag. A branch that stopped earlier
			// would end the loop at the child's end tag, and the final require on "entry" would
			// then fail.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("id")) {
					feed.setId(readTagContent(parser, "id"));
				} else if (parser.getName().equals("updated")) {
					feed.setUpdated(DateFormatterUtil.getDateFormat(readTagContent(parser, "updated")));
				} else if (parser.getName().equals("title")) {
					feed.setTitle(readTagContent(parser, "title"));
				} else if (parser.getName().equals("author")) {
					feed.setAuthor(Author.fromXMLObject(parser));
				} else if (parser.getName().equals("summary")) {
					feed.setSummary(readTagContent(parser, "summary"));
				} else if (parser.getName().equals("bt:communication")) {
					// Communication and channel come from the id attribute of an empty element,
					// and nextTag then moves to its end tag. The id is applied only when hasValue
					// accepts it.
					parser.require(XmlPullParser.START_TAG, null, "bt:communication");
					String data = parser.getAttributeValue(null, "id");
					if (hasValue(data)) {
						feed.setCommunication(Integer.valueOf(data));
					}
					parser.nextTag();
				} else if (parser.getName().equals("bt:channel")) {
					parser.require(XmlPullParser.START_TAG, null, "bt:channel");
					String data = parser.getAttributeValue(null, "id");
					if (hasValue(data)) {
						feed.setChannel(Integer.valueOf(data));
					}
					parser.nextTag();
				} else if (parser.getName().equals("bt:status")) {
					// An unknown status string makes valueOf throw IllegalArgumentException,
					// which, unlike the format case below, is not caught and leaves the method.
					feed.setStatus(FeedStatus.valueOf(readTagContent(parser, "bt:status")));
				} else if (parser.getName().equals("bt:format")) {
					// An unknown format leaves the format unset.
					try {
						feed.setFormat(FeedFormat.valueOf(readTagContent(parser, "bt:format")));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				} else if (parser.getName().equals("bt:duration")) {
					feed.setDuration(Integer.valueOf(readTagContent(parser, "bt:duration")));
				} else if (parser.getName().equals("bt:start")) {
					String data = readTagContent(parser, "bt:start");
					// bt:start is read as whole seconds and scaled to milliseconds, so
					// "1500000000" becomes 1500000000000 ms since the epoch.
					feed.setStart(new Date(Long.valueOf(data)*1000));
				} else if (parser.getName().equals("bt:entryTime")) {
					String data = readTagContent(parser, "bt:entryTime");
					// Unlike bt:start, entryTime and closeTime are used as milliseconds without
					// scaling.
					feed.setEntryTime(new Date(Long.valueOf(data)));
				} else if (parser.getName().equals("bt:closeTime")) {
					String data = readTagContent(parser, "bt:closeTime");
					feed.setCloseTime(new Date(Long.valueOf(data)));
				} else if (parser.getName().equals("bt:rating")) {
					feed.setRating(DecimalUtil.getDecimal(Double.valueOf(readTagContent(parser, "bt:rating"))).doubleValue());
				} else if (parser.getName().equals("bt:hidden")) {
					// Boolean.valueOf yields true only for "true" in any letter case; any other
					// text gives false.
					feed.setHidden(Boolean.valueOf(readTagContent(parser, "bt:hidden")));
				} else if (parser.getName().equals("bt:featured")) {
					feed.setFeatured(Boolean.valueOf(readTagContent(parser, "bt:featured")));
				} else if (parser.getName().equals("link")) {
					// Each link element adds another LinkInfo, so repeated links are all kept, in
					// document order.
					feed.getLinks().add(LinkInfo.fromXMLObject(parser));
				} else {
					// Any other child is skipped through readText. Because the name passed to the
					// last require is taken from the parser itself, that check only confirms the
					// parser stands on an end tag.
					parser.require(XmlPullParser.START_TAG, null, parser.getName());
					readText(parser);
					parser.require(XmlPullParser.END_TAG, null, parser.getName());
				}
			}
			parser.require(XmlPullParser.END_TAG, null, "entry");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * Builds one Feed per webcast element found at any depth under the document element. Any
	 * exception ends the whole loop: for example, a missing tag making getValue throw, or a number
	 * that fails to parse. The exception is printed and only the feeds completed before that
	 * webcast are returned.
	 */
	public static List<Feed> fromXMLObject(Document xml) {
		List<Feed> feedlist = new ArrayList<Feed>();
		try {
			NodeList webcastlist = xml.getDocumentElement()
					.getElementsByTagName("webcast");
			for (int i = 0; i < webcastlist.getLength(); i++) {
				Feed feed = new Feed();
				Element webcast = (Element) webcastlist.item(i);
				// hasAttributes is true for any attribute, not only id, so the id is parsed
				// whenever the element carries attributes at all.
				if (webcast.hasAttributes())
					feed.setCommunication((Integer.parseInt(webcast.getAttribute("id")))); //set communication
				// The first channel element is taken from any depth. A webcast with none makes
				// item(0) null, and the next call throws, ending the loop.
				Element channel = (Element) webcast
						.getElementsByTagName("channel").item(0);
				if (channel.hasAttributes())
					feed.setChannel((Integer.parseInt(channel.getAttribute("id")))); //set channel
				feed.setTitle(getValue("title", webcast)); //set title
				feed.setSummary(getValue("description", webcast));  //set summary
				// entryTime, closeTime and start are parsed as text with the pattern
				// yyyy-MM-dd'T'HH:mm:ss'Z', where Z is a literal character, and DateHelper turns
				// each into milliseconds.
				feed.setEntryTime(new Date(DateHelper.fromStringToLong(getValue("entryTime", webcast), "yyyy-MM-dd'T'HH:mm:ss'Z'"))); 
				feed.setRating(Double.parseDouble(getValue("rating", webcast)));
				feed.setStatus(FeedStatus.valueOf(getValue("status", webcast))); //set status
				feed.setFormat(FeedFormat.valueOf((getValue("format", webcast)))); //set format
				feed.setDuration(Integer
						.parseInt(getValue("duration", webcast))); //set duration
				feed.setPresenter(getValue("presenter", webcast));
				feed.setCloseTime(new Date(DateHelper.fromStringToLong(getValue("closeTime", webcast), "yyyy-MM-dd'T'HH:mm:ss'Z'")));  //close time
				feed.setKeywords(getValue("keywords", webcast)); //set keywords
				feed.setTotalViewings(Long.parseLong(getValue("totalViewings",
						webcast)));
				feed.setVisibility(getValue("visibility", webcast));
				feed.setRatingCount(Integer.parseInt(getValue("ratingCount",
						webcast)));
				feed.setStart(new Date(DateHelper.fromStringToLong(getValue("start", webcast), "yyyy-MM-dd'T'HH:mm:ss'Z'"))); //set start
				// Links are gathered from every link descendant of the webcast, including any
				// nested inside child elements such as channel.
				NodeList links = webcast.getElementsByTagName("link");
				for (int j = 0; j < links.getLength(); j++) {
					feed.getLinks().add(
							LinkInfo.fromXMLObject((Element) links.item(j))); //set links
				}
				feedlist.add(feed);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return feedlist;
	}

	/**
	 * Returns the value of the first child node of the first element named tag at any depth under
	 * element; for a text-only element that is its text. A missing tag or an empty element makes
	 * item(0) return null, and the chained call throws NullPointerException. If the first child is
	 * an element rather than text, getNodeValue gives null.
	 */
	protected static String getValue(String tag, Element element) {
		return element.getElementsByTagName(tag).item(0).getChildNodes()
				.item(0).getNodeValue();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Author getAuthor() {
		return author;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getCommunication() {
		return communication;
	}

	public void setCommunication(int communication) {
		this.communication = communication;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public FeedStatus getStatus() {
		return status;
	}

	public void setStatus(FeedStatus status) {
		this.status = status;
	}

	public FeedFormat getFormat() {
		return format;
	}

	public void setFormat(FeedFormat format) {
		this.format = format;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEntryTime() {
		return entryTime;
	}

	public void setEntryTime(Date entryTime) {
		this.entryTime = entryTime;
	}

	public Date getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(Date closeTime) {
		this.closeTime = closeTime;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	/**
	 * Returns the field's own list, and both parsers add links to it through this getter.
	 */
	public List<LinkInfo> getLinks() {
		return links;
	}

	public void setLinks(List<LinkInfo> links) {
		this.links = links;
	}

	public String getPresenter() {
		return presenter;
	}

	public void setPresenter(String presenter) {
		this.presenter = presenter;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public long getTotalViewings() {
		return totalViewings;
	}

	public void setTotalViewings(long totalViewings) {
		this.totalViewings = totalViewings;
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, after the BaseResponse part, so
	 * a change to one side must be mirrored on the other. A stored -1 for entryTime or closeTime
	 * means null. Links are appended to the list created by the field initialiser.
	 */
	private Feed(Parcel in) {
		super(in);
		id = in.readString();
		// updated travels as text through DateFormatterUtil rather than as a long.
		updated = DateFormatterUtil.getDateFormat(in.readString());
		title = in.readString();
		author = in.readParcelable(Author.class.getClassLoader());
		summary = in.readString();
		communication = in.readInt();
		channel = in.readInt();
		// status and format travel as enum names and are turned back into constants with valueOf.
		status = FeedStatus.valueOf(in.readString());
		format = FeedFormat.valueOf(in.readString());
		duration = in.readInt();
		start = new Date(in.readLong());
		long entryTime = in.readLong();
		this.entryTime = entryTime == -1 ? null : new Date(entryTime);
		long closeTime = in.readLong();
		this.closeTime = closeTime != -1 ? new Date(closeTime) : null;
		rating = in.readDouble();
		hidden = in.readInt() == 1;
		featured = in.readInt() == 1;
		presenter = in.readString();
		keywords = in.readString();
		totalViewings = in.readLong();
		visibility = in.readString();
		ratingCount = in.readInt();
		in.readList(links, LinkInfo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(id);
		dest.writeString(DateFormatterUtil.getDateFormatString(updated));
		dest.writeString(title);
		dest.writeParcelable(author, flags);
		dest.writeString(summary);
		dest.writeInt(communication);
		dest.writeInt(channel);
		dest.writeString(status.name());
		dest.writeString(format.name());
		dest.writeInt(duration);
		dest.writeLong(start.getTime());
		dest.writeLong(entryTime == null ? -1 : entryTime.getTime());
		dest.writeLong(closeTime == null ? -1 : closeTime.getTime());
		dest.writeDouble(rating);
		dest.writeInt(hidden ? 1 : 0);
		dest.writeInt(featured ? 1 : 0);
		dest.writeString(presenter);
		dest.writeString(keywords);
		dest.writeLong(totalViewings);
		dest.writeString(visibility);
		dest.writeInt(ratingCount);
		dest.writeList(links);
	}

}
