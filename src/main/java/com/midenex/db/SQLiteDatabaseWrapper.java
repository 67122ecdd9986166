/*
 * Wraps one SQLiteDatabase connection and tracks the prepared statements compiled through it.
 * Statement wrappers compile through the connection's private compileStatement, which records each
 * wrapper once. This lets close release every statement that is still compiled before it closes
 * the connection. open must run before any other method, since the connection field starts as
 * null.
 */
package com.midenex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDatabaseWrapper
{
	private SQLiteDatabase db = null;
	/**
	 * Each statement wrapper compiled on this connection, listed once; emptied by close.
	 */
	private List<SQLiteStatementWrapper> statements = new ArrayList<SQLiteStatementWrapper>();

	public long getLastInsertID()
	{
		// The loop leaves i at -1 when the query returns no row.
		Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
		c.moveToFirst();
		long i = -1;
		for (; !c.isAfterLast(); c.moveToNext())
		{
			i = c.getLong(c.getColumnIndex("last_insert_rowid()"));
		}
		c.close();
		return i;
	}

	public SQLiteStatement compileStatement(String string)
	{
		return db.compileStatement(string);
	}

	public void execSQL(String string) throws SQLException
	{
		db.execSQL(string);
	}

	public void execSQL(String query, Object[] objects) throws SQLException
	{
		db.execSQL(query, objects);
	}

	public Cursor rawQuery(String sql, String[] args)
	{
		return db.rawQuery(sql, args);
	}

	public static class SQLiteStatementWrapper
	{
		private SQLiteStatement statement;

		public boolean isCompiled()
		{
			return statement != null;
		}

		/**
		 * Recompiling closes the previous statement first; the connection then stores the new one
		 * and registers this wrapper if it is not already listed.
		 */
		public void compileStatement(SQLiteDatabaseWrapper db, String string) throws SQLException
		{
			if (this.isCompiled())
			{
				close();
			}
			db.compileStatement(this, string);
		}

		private void setStatement(SQLiteStatement statement)
		{
			this.statement = statement;
		}

		public void execute()
		{
			statement.execute();
		}

		/**
		 * Null values are bound as SQL NULL, here and in the other bind methods; indexes start at
		 * 1 as in SQLiteStatement.
		 */
		public void bindDouble(int arg0, Double arg1)
		{
			if (arg1 == null)
			{
				this.bindNull(arg0);
			}
			else
			{
				statement.bindDouble(arg0, arg1);
			}
		}

		public void bindLong(int arg0, Long arg1)
		{
			if (arg1 == null)
			{
				this.bindNull(arg0);
			}
			else
			{
				statement.bindLong(arg0, arg1);
			}
		}

		public void bindLong(int arg0, Integer arg1)
		{
			if (arg1 == null)
			{
				this.bindNull(arg0);
			}
			else
			{
				statement.bindLong(arg0, arg1);
			}
		}

		public void bindNull(int arg0)
		{
			statement.bindNull(arg0);
		}

		public void bindString(int arg0, String arg1)
		{
			if (arg1 == null)
			{
				this.bindNull(arg0);
			}
			else
			{
				statement.bindString(arg0, arg1);
			}
		}

		public void clearBindings()
		{
			statement.clearBindings();
		}

		public void close()
		{
			// Clearing the field makes isCompiled false, so the connection's close skips this
			// wrapper, and binding or executing needs a new compileStatement first.
			statement.releaseReference();
			statement.close();
			statement = null;
		}

	}

	public void beginTransaction()
	{
		db.beginTransaction();
	}

	public void setTransactionSuccessful()
	{
		db.setTransactionSuccessful();
	}

	public void endTransaction()
	{
		db.endTransaction();
	}

	public boolean inTransaction()
	{
		return db.inTransaction();
	}

	/**
	 * Closes every registered statement before the connection; a wrapper already closed by hand
	 * is skipped here.
	 */
	public void close()
	{
		for (SQLiteStatementWrapper o : statements)
		{
			if (o.isCompiled())
			{
				o.close();
			}
		}
		statements.clear();

		db.close();
	}

	public void open(Context context, String db_name) throws SQLiteException
	{
		try
		{
			// A read-write open is tried first; if it throws, a read-only open is tried and its
			// failure reaches the caller.
			db = SQLiteDatabase.openDatabase(context.getDatabasePath(db_name).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (SQLiteException e)
		{
			db = SQLiteDatabase.openDatabase(context.getDatabasePath(db_name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
	}

	private void compileStatement(SQLiteStatementWrapper sqLiteStatementWrapper, String string) throws SQLException
	{
		sqLiteStatementWrapper.setStatement(db.compileStatement(string));
		// The contains check keeps a recompiled wrapper from being listed twice.
		if (!statements.contains(sqLiteStatementWrapper))
		{
			statements.add(sqLiteStatementWrapper);
		}
	}
}
