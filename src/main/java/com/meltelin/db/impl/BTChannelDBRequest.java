/*
 * Stores channels in the channel_table SQLite table, one row per channel. Each row holds the
 * title, strapline and description, a single featured webcast, and the time the row was first
 * written. Writes go through AddChannelInfo, which looks up each channel with GetChannelByID and
 * then either inserts a row or runs UpdateChannelInfo on the existing one. Every nested class is a
 * DBUtilExecuter request whose execute works on the wrapper it is passed, and init must create the
 * table first.
 */
package com.meltelin.db.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meltelin.http.model.Channel;
import com.meltelin.http.model.FeaturedWebcast;
import com.midenex.db.DBUtilExecuter;
import com.midenex.db.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BTChannelDBRequest {

	public static final String TABLE_NAME = "channel_table";

	public static final String CHANNEL_ID = "channel_id";
	public static final String CHANNEL_TITLE = "channel_title";
	public static final String CHANNEL_SUBTITLE = "channel_subtitle";
	public static final String CHANNEL_DESCRIPTION = "channel_description";

	public static final String WEBINAR_ID = "webinar_id";
	public static final String WEBINAR_TITLE = "webinar_title";
	public static final String WEBINAR_DATE = "webinar_date";
	public static final String WEBINAR_IMAGE_URL = "webinar_image";

	public static final String CHANNEL_FAVORITE_DATE = "channel_favorite_date";

	/**
	 * channel_id is the primary key, so each channel has one row and can keep only one featured
	 * webcast.
	 */
	public static void init(SQLiteDatabase db){
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + CHANNEL_ID
				+ " BIGINT primary key," + CHANNEL_TITLE + " TEXT" + ","
				+ CHANNEL_SUBTITLE + " TEXT" + "," + CHANNEL_DESCRIPTION
				+ " TEXT," + WEBINAR_ID + " BIGINT," + WEBINAR_TITLE + " TEXT,"
				+ WEBINAR_DATE + " BIGINT," + WEBINAR_IMAGE_URL + " TEXT,"
				+ CHANNEL_FAVORITE_DATE + " BIGINT);");
	}

	/**
	 * Only the first entry of getFeaturedWebcasts is stored, so an empty list throws before
	 * execute. Dates are bound as epoch milliseconds, and position 9 gets the current time,
	 * marking when the channel was added.
	 */
	public static void insertChannelInfo(final Channel channel,final SQLiteStatement statement){
		statement.clearBindings();
		statement.bindLong(1, channel.getId());
		statement.bindString(2, channel.getTitle());
		statement.bindString(3, channel.getStrapline());
		statement.bindString(4, channel.getDescription());
		FeaturedWebcast webcast = channel.getFeaturedWebcasts().get(0);
		statement.bindLong(5, webcast.getId());
		statement.bindString(6, webcast.getTitle());
		statement.bindLong(7, webcast.getStart().getTime());
		statement.bindLong(9, new Date().getTime());
		statement.execute();
	}

	public static class AddChannelInfo extends DBUtilExecuter.DBRequest{

		List<Channel> channelList;

		public AddChannelInfo(final Channel channel){
			this(new ArrayList<Channel>(){{
				add(channel);
			}});
		}

		public AddChannelInfo(final List<Channel> channelList){
			// A null list becomes an empty one, so execute writes nothing.
			this.channelList = channelList == null? new ArrayList<Channel>():channelList;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			try{
				SQLiteStatement statement = 
						sqlDB.compileStatement("insert into channel_table(channel_id,channel_title,channel_subtitle,channel_description,webinar_id,webinar_title,webinar_date,webinar_image,channel_favorite_date) values (?,?,?,?,?,?,?,?,?);");
				for(Channel channel : channelList){
					// Works as an upsert: a stored channel 12 gets only its webinar columns
					// refreshed, while a new channel 15 is inserted with the current time as its
					// favorite date. The title, description and favorite date of a stored channel
					// are never changed here.
					Channel existingChanned = (Channel)DBUtilExecuter.executeDBRequest(new GetChannelByID(channel.getId()));
					if(existingChanned != null){
						DBUtilExecuter.executeDBRequest(new UpdateChannelInfo(channel));
					}else{
						BTChannelDBRequest.insertChannelInfo(channel, statement);
					}
				}
				// Returns the wrapper's last insert id. An exception on any channel stops the
				// loop, and null is returned.
				long insert_id = sqlDB.getLastInsertID();
				statement.releaseReference();
				statement.close();
				return insert_id;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class GetChannelByID extends DBUtilExecuter.DBRequest{

		private int channelID = 0;
		private Channel foundChannel;

		public GetChannelByID(final int channelID){
			this.channelID = channelID;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			// The int id is concatenated straight into the SQL as a number literal. There is no
			// try block, so query errors reach the caller.
			Cursor cursor = sqlDB.rawQuery("select * from channel_table where channel_id = "  + channelID, null);
			if(cursor.moveToFirst()){
				foundChannel = Channel.fromCursor(cursor);
			}
			cursor.close();
			// Null when no row matches; AddChannelInfo uses that to choose insert over update.
			return foundChannel;
		}
	}

	public static class GetAllChannelIfo extends DBUtilExecuter.DBRequest{

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			List<Channel>  channelList = new ArrayList<Channel>();
			try{
				Cursor cursor = sqlDB.rawQuery("select * from channel_table", null);
				if(cursor.moveToFirst()){
					do{
						channelList.add(Channel.fromCursor(cursor));
					} while(cursor.moveToNext()); 
				}
				cursor.close();
			}catch(Exception e){
				// Null signals a failed query; an empty list means the table holds no channels.
				e.printStackTrace();
				return null;
			}
			return channelList;
		}
	}

	public static class UpdateChannelInfo extends DBUtilExecuter.DBRequest{

		private Channel channel;

		public UpdateChannelInfo(final Channel channel){
			this.channel = channel;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			try{
				SQLiteStatement statement = 
						sqlDB.compileStatement("update "+TABLE_NAME+" set "
								+ WEBINAR_ID+" =?,"+ WEBINAR_TITLE+" =?,"+ WEBINAR_DATE+" =?,"+ WEBINAR_IMAGE_URL+" =?"
								+ "where "+CHANNEL_ID+" =?");
				// Rewrites only the four webinar columns of the row with this channel id. If the
				// channel has no webcasts or no thumbnail link, the exception is swallowed before
				// execute and the row stays unchanged. Null is returned either way.
				final FeaturedWebcast webcast = channel.getFeaturedWebcasts().get(0);
				statement.bindLong(1, webcast.getId());
				statement.bindString(2,webcast.getTitle());
				statement.bindLong(3, webcast.getStart().getTime());
				statement.bindString(4,webcast.getThumbnailLink().getHref());
				statement.bindLong(5, channel.getId());
				statement.execute();
				statement.releaseReference();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class RemoveChannelWithID extends DBUtilExecuter.DBRequest{

		private int channelID = 0;

		public RemoveChannelWithID(final int channelID){
			this.channelID = channelID;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			// Unlike most requests here, this one has no try block, so a failure propagates to the
			// caller of execute.
			SQLiteStatement statement = 
					sqlDB.compileStatement("delete from channel_table where channel_id = ?");
			statement.bindLong(1, channelID);
			statement.execute();
			statement.releaseReference();
			statement.close();
			return null;
		}
	}

	public static class DeleteAllChannels extends DBUtilExecuter.DBRequest{

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			try{
				SQLiteStatement statement = 
						sqlDB.compileStatement("delete from  channel_table;");
				statement.execute();
				statement.releaseReference();
				statement.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

	}

}
