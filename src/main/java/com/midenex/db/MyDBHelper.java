/*
 * Adapter that passes SQLiteOpenHelper's create and upgrade callbacks to a listener supplied at
 * construction, so the schema logic can live outside the helper. The listener must not be null,
 * since both callbacks call it directly.
 */
package com.midenex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper
{
	private MyDBHelperListener listener;

	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, MyDBHelperListener listener)
	{
		super(context, name, factory, version);
		this.listener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		listener.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		listener.onUpgrade(db, oldVersion, newVersion);
	}
}
