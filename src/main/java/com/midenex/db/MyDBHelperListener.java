/*
 * Callbacks that a MyDBHelper forwards when the database is first created or upgraded.
 */
package com.midenex.db;

import android.database.sqlite.SQLiteDatabase;

public interface MyDBHelperListener
{
	public void onCreate(SQLiteDatabase db);

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
