/*
 * Stores records in a SQLite table named tracks and exposes four requests on it through
 * DBUtilExecuter.DBRequest. AddTrack writes one Track through insertDownload, stamps start_time
 * with the current clock, and returns the new row id. GetTracks reads every row back with
 * Track.fromCursor. DeleteTrackByID removes one row by that id, and EmptyTable removes all rows.
 */
package com.meltelin.db.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meltelin.db.model.Track;
import com.midenex.db.DBUtilExecuter;
import com.midenex.db.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class TracksTableRequests {

	/**
	 * Column names of the tracks table, shared by init, the insert in AddTrack, and the delete by
	 * _id.
	 */
	public static final String TRACK_ID = "_id";
	public static final String TRACK_VIEW_ID = "view_id";
	public static final String TRACK_DURATION = "duration";
	public static final String TRACK_CHANNEL = "channel";
	public static final String TRACK_COMMUNICATION = "communication";
	public static final String TRACK_LANG = "lang";
	public static final String TRACK_OS = "os";
	public static final String TRACK_RESOLUTION = "resolution";
	public static final String TRACK_PLATFORM = "platform";
	public static final String TRACK_EMB_URL = "emb_url";
	public static final String TRACK_TRACK = "track";
	public static final String TRACK_START = "start_time";

	/**
	 * Creates the table with no "if not exists" guard, so running it a second time fails. _id is
	 * autoincrement, and it is the value AddTrack returns.
	 */
	public static void init(SQLiteDatabase db) {
		db.execSQL("create table tracks(" + TRACK_ID + " integer primary key autoincrement," + TRACK_VIEW_ID + " text," + TRACK_DURATION + " integer," + TRACK_CHANNEL + " integer," + TRACK_COMMUNICATION + " integer," + TRACK_LANG + " text," + TRACK_OS + " text," + TRACK_RESOLUTION + " text," + TRACK_PLATFORM + "  text," + TRACK_EMB_URL + " text," + TRACK_TRACK + " text," + TRACK_START + " integer);");
	}

	/**
	 * Binds eleven placeholders in the same order as the column list in AddTrack, then executes. A
	 * null string from any getter makes bindString throw, and AddTrack then returns null.
	 */
	private static void insertDownload(Track track, SQLiteStatement sqLiteStatement) {
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindString(1, track.getViewID());
		sqLiteStatement.bindLong(2, track.getDuration());
		sqLiteStatement.bindLong(3, track.getChannel());
		sqLiteStatement.bindLong(4, track.getCommunication());
		sqLiteStatement.bindString(5, track.getLang());
		sqLiteStatement.bindString(6, track.getOs());
		sqLiteStatement.bindString(7, track.getResolution());
		sqLiteStatement.bindString(8, track.getPlatform());
		sqLiteStatement.bindString(9, track.getEmbedUrl());
		sqLiteStatement.bindString(10, track.getTrack());
		// start_time is not read from the Track. It is the insert moment in epoch milliseconds, so
		// two tracks added one second apart differ by about 1000.
		sqLiteStatement.bindLong(11, System.currentTimeMillis());
		sqLiteStatement.execute();
	}

	/**
	 * Deletes at most one row, matched on the _id that AddTrack returned.
	 */
	public static class DeleteTrackByID extends DBUtilExecuter.DBRequest {

		private long id;

		public DeleteTrackByID(long id) {
			super();
			this.id = id;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatement = db.compileStatement("delete from tracks where " + TRACK_ID + "=?");
				sqLiteStatement.bindLong(1, id);
				sqLiteStatement.execute();
				sqLiteStatement.releaseReference();
				sqLiteStatement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Returns all tracks as a List<Track>, empty when the table is empty. There is no order by, so
	 * the order is not guaranteed.
	 */
	public static class GetTracks extends DBUtilExecuter.DBRequest {

		public GetTracks() {
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			List<Track> list = new ArrayList<Track>();
			try {
				Cursor cursor = db.rawQuery("select * from tracks", null);
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						list.add(Track.fromCursor(cursor));
						cursor.moveToNext();
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}

	/**
	 * Returns the new row id as a boxed Long, or null if any step throws, such as a null track or
	 * a null string field.
	 */
	public static class AddTrack extends DBUtilExecuter.DBRequest {

		private Track track;

		public AddTrack(Track track) {
			super();
			this.track = track;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatement = db.compileStatement("insert into tracks (" + TRACK_VIEW_ID + "," + TRACK_DURATION + "," + TRACK_CHANNEL + "," + TRACK_COMMUNICATION + "," + TRACK_LANG + "," + TRACK_OS + "," + TRACK_RESOLUTION + "," + TRACK_PLATFORM + "," + TRACK_EMB_URL + "," + TRACK_TRACK + "," + TRACK_START + ") values (?,?,?,?,?,?,?,?,?,?,?)");

				insertDownload(track, sqLiteStatement);
				// The id is read right after the single execute and before the statement is
				// released, so no other statement from this request runs in between.
				long id = db.getLastInsertID();
				sqLiteStatement.releaseReference();
				sqLiteStatement.close();
				return id;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Has no catch, unlike the other requests, so a failing delete throws to the caller. Its
	 * implicit constructor is public, while the slides version is protected.
	 */
	public static class EmptyTable extends DBUtilExecuter.DBRequest {
		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			db.execSQL("delete from tracks");
			return null;
		}
	}
}
