/*
 * Holds one process-wide database wrapper and sends table requests through it. init builds the
 * schema through the helper callbacks. On first install it creates each table, and on an upgrade
 * it runs asset scripts step by step. It then closes that connection and leaves an unopened
 * wrapper. open must follow init before any request. executeDBRequest then hands the shared
 * wrapper to a DBRequest under the class lock, and the transaction and close methods forward to
 * the same wrapper.
 */
package com.midenex.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.db.impl.AlarmInfoTableRequest;
import com.meltelin.db.impl.BTChannelDBRequest;
import com.meltelin.db.impl.BTCommunicationDBRequest;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.SlidesTableRequests;
import com.meltelin.db.impl.TracksTableRequests;
import com.meltelin.db.impl.VideoSeekTimeRequest;
import com.midenex.http.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

public class DBUtilExecuter
{
	/**
	 * Unit of work that runs against the shared wrapper and returns its result as an Object for
	 * the caller to cast.
	 */
	public abstract static class DBRequest
	{
		protected abstract Object execute(SQLiteDatabaseWrapper db);
	}

	private static final String DATABASE_NAME = "meltelin";

	/**
	 * Shared by every static method; null until init runs, and without a connection until open is
	 * called.
	 */
	private static SQLiteDatabaseWrapper db;
	private static final int DB_VERSION = 5;

	private DBUtilExecuter()
	{
	}

	public static void init(final Context context)
	{
		final MyDBHelper helper = new MyDBHelper(context, DATABASE_NAME, null, DB_VERSION, new MyDBHelperListener()
		{
			public void onCreate(SQLiteDatabase db)
			{
				LogUtil.log("SQLite", "Create");

				DownloadsTableRequests.init(db);
				SlidesTableRequests.init(db);
				TracksTableRequests.init(db);
				VideoSeekTimeRequest.init(db);
				BTCommunicationDBRequest.init(db);
				AlarmInfoTableRequest.init(db);
				BTChannelDBRequest.init(db);
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
				LogUtil.log("BTLog", "Update: " + oldVersion + " " + newVersion);
				// When the stored version is 0 the database file is deleted before the upgrade
				// scripts run.
				if (checkForVerionZero(db))
				{
					dropDB(context);
				}
				while (oldVersion < newVersion)
				{
					// Each pass reads oldVersion and then increments it, so an upgrade from 3 to 5
					// runs from_3_to_4.sql and then from_4_to_5.sql from the assets.
					final String sqlFile = String.format("from_%d_to_%d.sql", oldVersion++, oldVersion);
					readAndExecuteSQLScript(db, context, sqlFile);
				}
			}

			private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx, String fileName)
			{
				if (TextUtils.isEmpty(fileName))
				{
					return;
				}
				AssetManager assetManager = ctx.getAssets();
				BufferedReader reader = null;
				try
				{
					InputStream is = assetManager.open(fileName);
					InputStreamReader isr = new InputStreamReader(is);
					reader = new BufferedReader(isr);
					executeSQLScript(db, reader);
				}
				catch (IOException e)
				{
					// A missing or unreadable asset is reported and shown in a dialog, and the
					// upgrade loop goes on with the next script.
					DiagnosisManager.ReportError(getClass().getSimpleName() + "::readAndExecuteSQLScript", e, context);
					Log.e("BTLog", "IOException:", e);
					final StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					final String exceptionAsString = sw.toString();
					Utility.showDialogWithOptions(context, "MelteLin", exceptionAsString, "Ok", null, null, null);
				}
				finally
				{
					if (reader != null)
					{
						try
						{
							reader.close();
						}
						catch (IOException e)
						{
							DiagnosisManager.ReportError(getClass().getSimpleName() + "::readAndExecuteSQLScript", e, context);
							Log.e("BTLog", "IOException:", e);
							final StringWriter sw = new StringWriter();
							e.printStackTrace(new PrintWriter(sw));
							final String exceptionAsString = sw.toString();
							Utility.showDialogWithOptions(context, "MelteLin", exceptionAsString, "Ok", null, null, null);
						}
					}
				}
			}

			// Executes each statement of the script once a line ends with ';'
			private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException
			{
				String line;
				StringBuilder statement = new StringBuilder();
				while ((line = reader.readLine()) != null)
				{
					statement.append(line);
					statement.append("\n");
					if (line.endsWith(";"))
					{
						db.execSQL(statement.toString());
						// Starting a fresh builder keeps statements apart; lines after the last
						// ';' are never executed.
						statement = new StringBuilder();
					}
				}
			}
		});

		SQLiteDatabase db = null;
		try
		{
			// Opening the database here is what makes the helper call onCreate or onUpgrade.
			db = helper.getWritableDatabase();
			LogUtil.log("SQLite", "Open Write");
		}
		catch (SQLiteException e)
		{
			DiagnosisManager.ReportError(DBUtilExecuter.class.getSimpleName() + "::readAndExecuteSQLScript", e, context);
			final StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			final String exceptionAsString = sw.toString();
			Utility.showDialogWithOptions(context, "MelteLin", exceptionAsString, "Ok", null, null, null);
			// If the writable open fails, the error is shown and a read-only open is tried
			// instead.
			db = helper.getReadableDatabase();
			LogUtil.log("SQLite", "Open Read");
		}
		// This connection only served schema setup; queries go through the wrapper once open is
		// called.
		db.close();

		// The new wrapper has no connection yet, so open must be called before any request or
		// transaction method.
		DBUtilExecuter.db = new SQLiteDatabaseWrapper();
	}

	private static boolean checkForVerionZero(SQLiteDatabase db)
	{
		if (db.getVersion() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Deletes only the main database file under the app's database path; the outcome is just
	 * logged.
	 */
	public static void dropDB(Context ctx)
	{
		File file = new File(ctx.getDatabasePath(DATABASE_NAME).getPath());
		boolean deleted = file.delete();
		LogUtil.log("SQLite", "Deleting DB: " + deleted);
	}

	/**
	 * Synchronized on the class, so only one request runs at a time, and each request gets the
	 * shared wrapper as its db.
	 */
	public static synchronized Object executeDBRequest(DBUtilExecuter.DBRequest request)
	{
		return request.execute(db);
	}

	// Prefix match expressed as a range condition on the column
	public static String getLike(String in)
	{
		// For in = "title" the result is " title>= ? AND title< ? || 'я'"; binding the same prefix
		// to both placeholders keeps values between the prefix and the prefix followed by 'я'.
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(in);
		sb.append(">= ? AND ");
		sb.append(in);
		sb.append("< ? || 'я'");
		return sb.toString();
	}

	public static void open(Context context) throws SQLiteException
	{
		// Throws SQLiteException only if both the read-write and the read-only open fail.
		db.open(context, DATABASE_NAME);
	}

	public static void beginTransaction()
	{
		db.beginTransaction();
	}

	public static void setTransactionSuccessful()
	{
		db.setTransactionSuccessful();
	}

	public static void endTransaction()
	{
		db.endTransaction();
	}

	public static boolean inTransaction()
	{
		return db.inTransaction();
	}

	public static void close()
	{
		db.close();
	}
}
