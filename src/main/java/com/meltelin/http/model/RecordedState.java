/*
 * Gathers the parts of a recordedState element (its slides, sources, media, average rating and
 * vote total) from a pull parser, and carries them through a Parcel. Parsing walks the children up
 * to the matching end tag, hands slides, media and source elements to their own parsers, and reads
 * feedback and votes from attributes. It then sorts the slides by id. Parse errors are printed and
 * the partly filled object is returned.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordedState extends BaseResponse {

	private List<Slide> slides;

	private List<Source> sources;

	private Media media;

	private double rating;

	private int votes;

	public static final Parcelable.Creator<RecordedState> CREATOR = new Parcelable.Creator<RecordedState>() {
		public RecordedState createFromParcel(Parcel in) {
			return new RecordedState(in);
		}

		public RecordedState[] newArray(int size) {
			return new RecordedState[size];
		}
	};

	/**
	 * Both lists start empty so the parser can append sources through getSources without a null
	 * check.
	 */
	public RecordedState() {
		slides = new ArrayList<Slide>();
		sources = new ArrayList<Source>();
	}

	private RecordedState(Parcel in) {
		super(in);
		slides = new ArrayList<Slide>();
		sources = new ArrayList<Source>();
		// Reads in the same order writeToParcel writes: lists, media, rating, votes.
		in.readList(slides, Slide.class.getClassLoader());
		in.readList(sources, Source.class.getClassLoader());
		media = in.readParcelable(Media.class.getClassLoader());
		rating = in.readDouble();
		votes = in.readInt();
	}

	public static RecordedState fromXMLObject(XmlPullParser xpp) {
		RecordedState rs = new RecordedState();
		try {
			xpp.require(XmlPullParser.START_TAG, null, "recordedState");
			// Only an end tag named recordedState stops the loop; end tags of nested children fail
			// the name test and keep it going.
			while (xpp.next() != XmlPullParser.END_TAG || xpp.getName() == null || (xpp.getName() != null && !xpp.getName().equals("recordedState"))) {
				if (xpp.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				// read into the slides, media, sources, feedback and votes

				if (xpp.getName().equals("slides")) {
					List<Slide> slides = Slide.fromXMLArray(xpp);
					rs.setSlides(slides);
				} else if (xpp.getName().equals("media")) {
					Media media = Media.fromXMLObject(xpp);
					rs.setMedia(media);
				} else if (xpp.getName().equals("source")) {
					Source source = Source.fromXMLObject(xpp);
					// Each source element is appended, so several sources accumulate, while a
					// later slides or media element replaces the earlier one.
					rs.getSources().add(source);
				} else if (xpp.getName().equals("feedback")) {
					xpp.require(XmlPullParser.START_TAG, null, "feedback");
					String ratingString = xpp.getAttributeValue(null, "average");
					if (hasValue(ratingString)) {
						// An average of "4.5" gives a rating of 4.5; without the attribute the
						// rating stays 0.0.
						rs.setRating(Double.valueOf(ratingString));
					}
					xpp.nextTag();
				} else if (xpp.getName().equals("votes")) {
					xpp.require(XmlPullParser.START_TAG, null, "votes");
					String votesString = xpp.getAttributeValue(null, "total");
					if (hasValue(votesString)) {
						rs.setVotes(Integer.valueOf(votesString));
					}
					xpp.nextTag();
				}

			}

			// Sorts by ascending id: for ids 3 and 1 the comparator returns 3 - 1 = 2, so the
			// slide with id 1 comes first.
			Collections.sort(rs.getSlides(), new Comparator<Slide>() {

				public int compare(Slide s1, Slide s2) {
					return s1.getId() - s2.getId();
				}
			});

			xpp.require(XmlPullParser.END_TAG, null, "recordedState");

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	///
	/// Getters & setters
	///

	public List<Slide> getSlides() {
		return slides;
	}

	public void setSlides(List<Slide> slides) {
		this.slides = slides;
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public List<Source> getSources() {
		return sources;
	}

	public void setSources(List<Source> sources) {
		this.sources = sources;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(slides);
		out.writeList(sources);
		out.writeParcelable(media, flags);
		out.writeDouble(rating);
		out.writeInt(votes);
	}

}
