/*
 * Defines a SQLite table named slides and the request objects that read and change it, each a
 * DBUtilExecuter.DBRequest whose execute receives the database wrapper. init creates the table.
 * Write requests compile a statement, bind values by position, execute it, then release it. Read
 * requests walk a cursor from its first row and turn each row into a Slide with Slide.fromCursor.
 * The downloaded column holds the name of a Cast.DownloadState constant, so state filters compare
 * enum names as text. Every request except EmptyTable catches any exception, prints it, and
 * returns null or the list built so far.
 */
package com.meltelin.db.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Slide;
import com.midenex.db.DBUtilExecuter;
import com.midenex.db.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class SlidesTableRequests {
	/**
	 * Column names of the slides table. Every SQL string in this class is built from them, so a
	 * rename changes init and all queries together. A table that already exists keeps its old
	 * column names.
	 */
	public static final String DOWNLOAD_ID = "_id";
	public static final String DOWNLOAD_CAST_ID = "cast_id";
	public static final String DOWNLOADED = "downloaded";
	public static final String DOWNLOAD_DESTINATION = "destination";
	public static final String DOWNLOAD_URL = "url";
	public static final String DOWNLOAD_PERCENTS = "percents";

	/**
	 * There is no "if not exists", so running this against a database that already has a slides
	 * table makes SQLite raise an error. _id is autoincrement, so the insert in AddSlides leaves
	 * it out.
	 */
	public static void init(SQLiteDatabase db) {
		db.execSQL("create table slides(" + DOWNLOAD_ID + " integer primary key autoincrement," + DOWNLOAD_CAST_ID + " integer," + DOWNLOADED + " integer," + DOWNLOAD_DESTINATION + " text," + DOWNLOAD_URL + " text," + DOWNLOAD_PERCENTS + " integer);");
	}

	/**
	 * Fills the five placeholders of the insert compiled in AddSlides, in the order cast_id,
	 * downloaded, destination, url, percents, and runs it once. clearBindings lets the same
	 * compiled statement be reused for each slide without values from the previous slide.
	 * Android's bindString rejects null, so a slide with a null destination or url throws here.
	 */
	private static void insertDownload(Slide download, SQLiteStatement sqLiteStatement) {
		sqLiteStatement.clearBindings();
		sqLiteStatement.bindLong(1, download.getCastID());
		// The state is stored as its enum name; for example downloading becomes the text
		// "downloading". SQLite keeps this non-numeric text as text even though the column is
		// declared integer.
		sqLiteStatement.bindString(2, download.isDownloaded().name());
		sqLiteStatement.bindString(3, download.getDestination());
		sqLiteStatement.bindString(4, download.getUrl());
		sqLiteStatement.bindLong(5, download.getPercents());
		sqLiteStatement.execute();
	}

	/**
	 * Deletes every slide row whose cast_id equals id. A cast with no rows simply deletes nothing.
	 */
	public static class DeleteSlidesByCastID extends DBUtilExecuter.DBRequest {

		private long id;

		public DeleteSlidesByCastID(long id) {
			super();
			this.id = id;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatement = db.compileStatement("delete from slides where " + DOWNLOAD_CAST_ID + "=?");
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
	 * Takes no arguments and touches rows of every cast at once. Rows in any other state keep
	 * their value.
	 */
	public static class CancelDownloading extends DBUtilExecuter.DBRequest {

		public CancelDownloading() {

		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				// This statement targets the slides table and moves every row in
				// the downloading state to notDownloading in one pass.
				SQLiteStatement sqLiteStatement = db.compileStatement("update slides set " + DOWNLOADED + "=? where " + DOWNLOADED + "=?");
				sqLiteStatement.bindString(1, Cast.DownloadState.notDownloading.name());
				sqLiteStatement.bindString(2, Cast.DownloadState.downloading.name());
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
	 * Writes the same percentage into every row of one cast. UpdatePercentages below targets a
	 * single row by _id instead. The value is stored as given, with no clamping to 0–100.
	 */
	public static class UpdatePercentagesByCast extends DBUtilExecuter.DBRequest {

		private long id;
		private int percentage;

		public UpdatePercentagesByCast(long id, int percentage) {
			super();
			this.id = id;
			this.percentage = percentage;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatementStatement = db.compileStatement("update slides set " + DOWNLOAD_PERCENTS + "=? where " + DOWNLOAD_CAST_ID + "=?");
				sqLiteStatementStatement.bindLong(1, percentage);
				sqLiteStatementStatement.bindLong(2, id);

				sqLiteStatementStatement.execute();
				sqLiteStatementStatement.releaseReference();
				sqLiteStatementStatement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Same update as UpdatePercentagesByCast, but matched on the row's _id, so at most one row
	 * changes.
	 */
	public static class UpdatePercentages extends DBUtilExecuter.DBRequest {

		private long id;
		private int percentage;

		public UpdatePercentages(long id, int percentage) {
			super();
			this.id = id;
			this.percentage = percentage;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatementStatement = db.compileStatement("update slides set " + DOWNLOAD_PERCENTS + "=? where " + DOWNLOAD_ID + "=?");
				sqLiteStatementStatement.bindLong(1, percentage);
				sqLiteStatementStatement.bindLong(2, id);

				sqLiteStatementStatement.execute();
				sqLiteStatementStatement.releaseReference();
				sqLiteStatementStatement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Sets the state name on all slides of one cast. A null state makes state.name() throw; the
	 * catch prints it, and no row changes.
	 */
	public static class UpdateSlidesDownloadedByCast extends DBUtilExecuter.DBRequest {

		private Cast.DownloadState state;
		private long id;

		public UpdateSlidesDownloadedByCast(long castID, Cast.DownloadState state) {
			super();
			this.state = state;
			id = castID;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatementStatement = db.compileStatement("update slides set " + DOWNLOADED + "=? where " + DOWNLOAD_CAST_ID + "=?");
				sqLiteStatementStatement.bindString(1, state.name());
				sqLiteStatementStatement.bindLong(2, id);

				sqLiteStatementStatement.execute();
				sqLiteStatementStatement.releaseReference();
				sqLiteStatementStatement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Row-level counterpart of UpdateSlidesDownloadedByCast, matched on _id.
	 */
	public static class UpdateSlidesDownloaded extends DBUtilExecuter.DBRequest {

		private Cast.DownloadState state;
		private long id;

		public UpdateSlidesDownloaded(long id, Cast.DownloadState state) {
			super();
			this.state = state;
			this.id = id;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatementStatement = db.compileStatement("update slides set " + DOWNLOADED + "=? where " + DOWNLOAD_ID + "=?");
				sqLiteStatementStatement.bindString(1, state.name());
				sqLiteStatementStatement.bindLong(2, id);

				sqLiteStatementStatement.execute();
				sqLiteStatementStatement.releaseReference();
				sqLiteStatementStatement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Returns a List<Slide>, never null, of rows in the given state. If moveToFirst fails on an
	 * empty result, the loop is skipped and the list stays empty. If an exception is caught, the
	 * rows read before it are returned.
	 */
	public static class GetSlidesByStatus extends DBUtilExecuter.DBRequest {

		private Cast.DownloadState status;

		public GetSlidesByStatus(Cast.DownloadState status) {
			super();
			this.status = status;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			List<Slide> list = new ArrayList<Slide>();
			try {
				// Matches by name text. Passing Cast.DownloadState.downloading finds rows written
				// with "downloading" by insertDownload or the update requests.
				Cursor cursor = db.rawQuery("select * from slides where " + DOWNLOADED + "=?", new String[] {status.name()});
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						list.add(Slide.fromCursor(cursor));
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
	 * Filters on both cast and state. Both arguments are passed as strings, and SQLite applies the
	 * cast_id column's integer affinity to the text. So castID 5 becomes "5" and still matches a
	 * stored 5.
	 */
	public static class GetSlidesByCastIDAndStatus extends DBUtilExecuter.DBRequest {

		private Cast.DownloadState status;
		private long castID;
		
		public GetSlidesByCastIDAndStatus(long castID, Cast.DownloadState status) {
			super();
			this.status = status;
			this.castID = castID;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			List<Slide> list = new ArrayList<Slide>();
			try {
				Cursor cursor = db.rawQuery("select * from slides where " + DOWNLOAD_CAST_ID + "=? and " + DOWNLOADED + "=?", new String[] {String.valueOf(castID), status.name()});
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						list.add(Slide.fromCursor(cursor));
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
	 * Returns every slide of one cast in any state, or an empty list when the cast has none.
	 */
	public static class GetSlidesByCastID extends DBUtilExecuter.DBRequest {

		private long castID;
		
		public GetSlidesByCastID(long castID) {
			super();
			this.castID = castID;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			List<Slide> list = new ArrayList<Slide>();
			try {
				Cursor cursor = db.rawQuery("select * from slides where " + DOWNLOAD_CAST_ID + "=?", new String[] {String.valueOf(castID)});
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						list.add(Slide.fromCursor(cursor));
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
	 * Reads the whole table. There is no order by, so SQLite does not guarantee the row order.
	 */
	public static class GetSlides extends DBUtilExecuter.DBRequest {

		public GetSlides() {
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			List<Slide> list = new ArrayList<Slide>();
			try {
				Cursor cursor = db.rawQuery("select * from slides", null);
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						list.add(Slide.fromCursor(cursor));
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
	 * Inserts slides with one compiled statement reused for each element. The catch ends the loop,
	 * so slides after a failing one are not inserted; rows already inserted stay.
	 */
	public static class AddSlides extends DBUtilExecuter.DBRequest {

		private List<Slide> downloads;

		/**
		 * Wraps a single slide in a one-element list, so both constructors share the same execute
		 * path.
		 */
		public AddSlides(Slide downloads) {
			this(new ArrayList<Slide>() {
				{
					add(downloads);
				}
			});
		}

		public AddSlides(List<Slide> downloads) {
			super();
			// A null list becomes an empty list, so execute compiles the statement but inserts
			// nothing.
			this.downloads = downloads == null ? new ArrayList<Slide>() : downloads;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			try {
				SQLiteStatement sqLiteStatement = db.compileStatement("insert into slides (" + DOWNLOAD_CAST_ID + "," + DOWNLOADED + "," + DOWNLOAD_DESTINATION + "," + DOWNLOAD_URL + "," + DOWNLOAD_PERCENTS + ") values (?,?,?,?,?)");
				for (Slide download : downloads) {
					insertDownload(download, sqLiteStatement);
				}
				sqLiteStatement.releaseReference();
				sqLiteStatement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * The constructor is protected, so only subclasses or classes in this package can create it.
	 * Unlike the other requests, it has no catch, so an SQL error reaches the caller. Deleting
	 * rows does not reset the autoincrement counter, so new ids continue from the old maximum.
	 */
	public static class EmptyTable extends DBUtilExecuter.DBRequest {

		protected EmptyTable() {
			super();
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper db) {
			db.execSQL("delete from slides");
			return null;
		}
	}

}
