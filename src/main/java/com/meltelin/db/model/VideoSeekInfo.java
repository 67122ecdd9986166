/*
 * Holds a saved video seek position for one communication, with created and updated timestamps,
 * converting between a database row and an Android Parcel. The no-argument constructor stamps both
 * dates with the current time. fromCursor starts from that and then overwrites both dates from
 * stored millisecond values. The Parcel constructor takes the dates from serialized Date objects
 * instead.
 */
package com.meltelin.db.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class VideoSeekInfo implements Parcelable {

	public static final Parcelable.Creator<VideoSeekInfo> CREATOR = new Parcelable.Creator<VideoSeekInfo>() {
		public VideoSeekInfo createFromParcel(Parcel parcel) {
			return new VideoSeekInfo(parcel);
		}

		public VideoSeekInfo[] newArray(int size) {
			return new VideoSeekInfo[size];
		}
	};

	private long communicationId;

	private Date createdDate;

	private Date updatedDate;

	/**
	 * Kept as text in both the seek_position column and the parcel; no parsing happens here.
	 */
	private String video_seek_position;

	public VideoSeekInfo() {
		// Two separate currentTimeMillis calls, so the dates can differ by a millisecond.
		createdDate = new Date(System.currentTimeMillis());
		updatedDate = new Date(System.currentTimeMillis());
	}

	private VideoSeekInfo(Parcel in) {
		this.communicationId = in.readLong();
		this.createdDate = (Date) in.readSerializable();
		this.updatedDate = (Date) in.readSerializable();
		this.video_seek_position = in.readString();
	}

	/**
	 * Date columns hold epoch milliseconds read with getLong, so a stored 0 becomes the epoch
	 * start. The column names created_Date and updated_Date must match that capitalisation.
	 */
	public static VideoSeekInfo fromCursor(Cursor c) {
		VideoSeekInfo videoSeekInfo = new VideoSeekInfo();
		videoSeekInfo.setCommunicationId(c.getLong(c
				.getColumnIndexOrThrow("communication_id")));
		videoSeekInfo.setCreatedDate(new Date(c.getLong(c
				.getColumnIndexOrThrow("created_Date"))));
		videoSeekInfo.setUpdatedDate(new Date(c.getLong(c
				.getColumnIndexOrThrow("updated_Date"))));
		videoSeekInfo
				.setVideo_seek_position(c.getString(c
						.getColumnIndexOrThrow("seek_position")));
		return videoSeekInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(communicationId);
		// Dates go through Java serialization rather than as longs, and readSerializable must read
		// them back in this same order.
		dest.writeSerializable(createdDate);
		dest.writeSerializable(updatedDate);
		dest.writeString(video_seek_position);
	}

	public long getCommunicationId() {
		return communicationId;
	}

	public void setCommunicationId(long communicationId) {
		this.communicationId = communicationId;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getVideo_seek_position() {
		return video_seek_position;
	}

	public void setVideo_seek_position(String video_seek_position) {
		this.video_seek_position = video_seek_position;
	}

	@Override
	public String toString() {
		return "BTCommunication ID :" + communicationId + "||created Date :"
				+ createdDate + "||UpdatedDate :" + updatedDate
				+ "||video_seek_position :" + video_seek_position;
	}

}
