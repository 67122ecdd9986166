/*
 * Keeps one row per communication id in a table holding created and updated times as epoch
 * milliseconds, plus a seek position stored as text. AddVideoSeekInfo acts as an upsert. For each
 * entry it runs GetVideoSeekInfoById through DBUtilExecuter.executeDBRequest, then either inserts
 * the whole row or runs UpdateVideoSeekInfo, which rewrites only the seek position. The remaining
 * requests read one row, read all rows, delete one row, or delete every row. Errors are caught and
 * printed; requests that return a value then return null.
 */
package com.meltelin.db.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meltelin.db.model.VideoSeekInfo;
import com.midenex.db.DBUtilExecuter;
import com.midenex.db.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class VideoSeekTimeRequest {

	/**
	 * The table name is private and spelled as it stands. Only the column names are exposed to
	 * other classes.
	 */
	private static final String TABLE_NAME = "video_seek_postion";
	public static final String COMMUNICATION_ID = "communication_id";
	public static final String CREATED_DATE = "created_Date";
	public static final String UPDATED_DATE = "updated_Date";
	public static final String VIDEO_SEEK_POSITION = "seek_position";

	public static void init(SQLiteDatabase db) {
		// communication_id is the primary key, so a second insert with the same id fails. The
		// lookup in AddVideoSeekInfo routes existing ids to an update instead.
		db.execSQL("create table " + TABLE_NAME + "(" + COMMUNICATION_ID + " BIGINT primary key ," + CREATED_DATE + " BIGINT," + UPDATED_DATE + " BIGINT," + VIDEO_SEEK_POSITION + " TEXT);");
	}

	/**
	 * Binds the four columns in the order of AddVideoSeekInfo's insert. Dates are stored via
	 * Date.getTime as epoch milliseconds, so a null created or updated date throws before anything
	 * is written.
	 */
	private static void insetVideoSeekInfo(VideoSeekInfo videoSeekInfo, SQLiteStatement sqLiteStatement) {
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, videoSeekInfo.getCommunicationId());
		sqLiteStatement.bindLong(2, videoSeekInfo.getCreatedDate().getTime());
		sqLiteStatement.bindLong(3, videoSeekInfo.getUpdatedDate().getTime());
		sqLiteStatement.bindString(4, videoSeekInfo.getVideo_seek_position());
		sqLiteStatement.execute();
	}

	/**
	 * Empties the whole table. Callers get null whether or not the delete succeeded.
	 */
	public static class RemoveAllVideoSeekInfo extends DBUtilExecuter.DBRequest {
		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatementStatement = db.compileStatement("delete from  " + TABLE_NAME + ";");
				sqLiteStatementStatement.execute();
				sqLiteStatementStatement.releaseReference();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Changes only the seek position; created_Date and updated_Date keep their stored values. When
	 * no row has this id, nothing is updated and nothing is inserted.
	 */
	public static class UpdateVideoSeekInfo extends DBUtilExecuter.DBRequest {

		private long communicationId;
		private long currentSeekPosition;

		public UpdateVideoSeekInfo(long communicationId, long currentSeekPosition) {
			this.communicationId = communicationId;
			this.currentSeekPosition = currentSeekPosition;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatementStatement = db.compileStatement("update " + TABLE_NAME + " set " + VIDEO_SEEK_POSITION + " =? where " + COMMUNICATION_ID + " =?");
				// The long is stored as decimal text; for example 125000 becomes "125000".
				// AddVideoSeekInfo parses it back with Long.parseLong.
				sqLiteStatementStatement.bindString(1, String.valueOf(currentSeekPosition));
				sqLiteStatementStatement.bindLong(2, communicationId);
				sqLiteStatementStatement.execute();
				sqLiteStatementStatement.releaseReference();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Returns the single VideoSeekInfo for this id, or null when there is no such row or a read
	 * fails. The primary key allows at most one match.
	 */
	public static class GetVideoSeekInfoById extends DBUtilExecuter.DBRequest {

		private int videoId;

		public GetVideoSeekInfoById(int videoId) {
			this.videoId = videoId;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COMMUNICATION_ID + " =?", new String[] {String.valueOf(videoId)});
				if (!cursor.moveToFirst()) {
					cursor.close();
					return null;
				}
				VideoSeekInfo videoSeekInfo = VideoSeekInfo.fromCursor(cursor);
				cursor.close();
				return videoSeekInfo;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Returns an empty list when the table has no rows, but null when an exception is caught, so
	 * callers must handle both.
	 */
	public static class GetAllVideoSeekInfo extends DBUtilExecuter.DBRequest {
		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			List<VideoSeekInfo> videoList = new ArrayList<VideoSeekInfo>();
			try {
				Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " desc", null);
				if (!cursor.moveToFirst()) {
					cursor.close();
					return videoList;
				}
				while (!cursor.isAfterLast()) {
					videoList.add(VideoSeekInfo.fromCursor(cursor));
					cursor.moveToNext();
				}
				cursor.close();
				return videoList;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Deletes the row for one id. An absent id deletes nothing and is not reported.
	 */
	public static class RemoveVideoSeekInfo extends DBUtilExecuter.DBRequest {

		private int videoID;

		public RemoveVideoSeekInfo(int videoID) {
			this.videoID = videoID;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatementStatement = db.compileStatement("delete from " + TABLE_NAME + " where " + COMMUNICATION_ID + " = ?");
				sqLiteStatementStatement.bindLong(1, videoID);
				sqLiteStatementStatement.execute();
				sqLiteStatementStatement.releaseReference();
				sqLiteStatementStatement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	public static class AddVideoSeekInfo extends DBUtilExecuter.DBRequest {

		private List<VideoSeekInfo> videoInfoList;

		/**
		 * Wraps one entry in a one-element list so the list constructor and execute handle both
		 * cases.
		 */
		public AddVideoSeekInfo(VideoSeekInfo videoSeekInfo) {
			this(new ArrayList<VideoSeekInfo>() {
				{
					add(videoSeekInfo);
				}
			});
		}

		public AddVideoSeekInfo(List<VideoSeekInfo> list) {
			// A null list becomes empty, so execute performs no lookups or inserts.
			videoInfoList = list == null ? new ArrayList<VideoSeekInfo>() : list;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatement = db.compileStatement("insert into " + TABLE_NAME + "(" + COMMUNICATION_ID + "," + CREATED_DATE + "," + UPDATED_DATE + "," + VIDEO_SEEK_POSITION + ") values (?,?,?,?)");
				for (VideoSeekInfo seekInfo : videoInfoList) {
					// existing entries only get their seek position updated
					VideoSeekInfo updatedSeekInfo = (VideoSeekInfo) DBUtilExecuter.executeDBRequest(new GetVideoSeekInfoById(Integer.parseInt(String.valueOf(seekInfo.getCommunicationId()))));
					// A null lookup result means the id is new, so the full row is inserted.
					// Otherwise the stored position is replaced with the new entry's, which must
					// parse as a long, or NumberFormatException ends the loop.
					if (updatedSeekInfo == null)
						insetVideoSeekInfo(seekInfo, sqLiteStatement);
					else
						DBUtilExecuter.executeDBRequest(new UpdateVideoSeekInfo(updatedSeekInfo.getCommunicationId(), Long.parseLong(seekInfo.getVideo_seek_position())));
				}
				// This is whatever db.getLastInsertID reports after the loop. When every entry
				// took the update branch, no insert ran during this call.
				long result = db.getLastInsertID();
				sqLiteStatement.releaseReference();
				sqLiteStatement.close();
				return result;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}
}
