/*
 * Defines the alarm_info SQLite table and the request objects that read and write it through
 * DBUtilExecuter. Each nested class extends DBRequest and does its work in execute, using the
 * wrapper it is given. For every item, AddAlarmInfo runs a GetAlarmInfoById request to skip ids
 * that are already stored. init must run when the schema is created, before any request. Dates are
 * stored as epoch milliseconds in BIGINT columns and turned back into AlarmInfo objects by
 * AlarmInfo.fromCursor.
 */
package com.meltelin.db.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meltelin.db.model.AlarmInfo;
import com.midenex.db.DBUtilExecuter;
import com.midenex.db.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class AlarmInfoTableRequest {

	private static final String TABLE_NAME = "alarm_info";

	public static final String ALARM_ID = "alarm_id";
	public static final String COMMUNICATION_ID = "communication_id";
	public static final String CHANNEL_ID = "channel_id";
	public static final String COMMUNICATION_DATE = "communication_Date";
	public static final String COMMUNICATION_TITLE = "communication_title";
	public static final String ALARM_ENTRY_DATE = "entry_Date";


	/**
	 * alarm_id is the primary key, so inserting the same id twice fails. AddAlarmInfo checks for
	 * an existing row before inserting.
	 */
	public static void init(SQLiteDatabase db){
		db.execSQL("create table " + TABLE_NAME + "(" + ALARM_ID
				+ " BIGINT primary key," + COMMUNICATION_ID
				+ " BIGINT ," + CHANNEL_ID
				+ " BIGINT," + COMMUNICATION_DATE
				+ " BIGINT," + COMMUNICATION_TITLE
				+ " TEXT ," + ALARM_ENTRY_DATE
				+ " BIGINT);");
	}

	/**
	 * Bind positions 1 to 6 follow the column order of the insert in AddAlarmInfo, and clearing
	 * first drops the values left from the previous row. A null date or title throws here, which
	 * ends the whole batch.
	 */
	private static void insetAlarmInfo(final AlarmInfo alarmInfo, final SQLiteStatement statement){
		statement.clearBindings();
		statement.bindLong(1, alarmInfo.getAlarmId());
		statement.bindLong(2, alarmInfo.getCommunicationId());
		statement.bindLong(3, alarmInfo.getChannelID());
		statement.bindLong(4,alarmInfo.getCommunicationDate().getTime());
		statement.bindString(5, alarmInfo.getCommunicationTitle());
		statement.bindLong(6, alarmInfo.getAlarmEntryDate().getTime());
		statement.execute();
	}


	public static class AddAlarmInfo extends DBUtilExecuter.DBRequest{

		private List<AlarmInfo> alarmInfoList ;

		public AddAlarmInfo(final AlarmInfo AlarmInfo){
			this(new ArrayList<AlarmInfo>(){{
				add(AlarmInfo);
			}});
		}

		public AddAlarmInfo(final List<AlarmInfo> list){
			// A null list becomes an empty one, so execute inserts nothing.
			this.alarmInfoList = list==null?new ArrayList<AlarmInfo>():list;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			try{
				SQLiteStatement statement = 
						sqlDB.compileStatement("insert into alarm_info(alarm_id,communication_id,channel_id,communication_Date,communication_title,entry_Date) values (?,?,?,?,?,?)");
				// Existing ids are skipped, not updated. For example, for items with ids 5 and 7
				// where 5 is already stored, only 7 is inserted.
				for(AlarmInfo alarmInfo : alarmInfoList){
					AlarmInfo existing = (AlarmInfo)DBUtilExecuter.executeDBRequest(new GetAlarmInfoById(alarmInfo.getAlarmId()));
					if(existing == null){
						AlarmInfoTableRequest.insetAlarmInfo(alarmInfo, statement);
					}
				}
				// Returns the wrapper's last insert id as a long. Any exception, even one from a
				// single item, makes the result null.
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

	public static class RemoveAlarmInfo extends DBUtilExecuter.DBRequest{

		private int alarmID = 0;

		public RemoveAlarmInfo(final int alarmID){
			this.alarmID = alarmID;
		}
		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			try{
				SQLiteStatement statement = 
						sqlDB.compileStatement("delete from alarm_info where alarm_id = ?");
				statement.bindLong(1, alarmID);
				statement.execute();
				statement.releaseReference();
				statement.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

	}

	public static class GetAllAlarmInfo extends DBUtilExecuter.DBRequest{

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			// On failure this returns the rows read so far, possibly none, and never null, unlike
			// GetAlarmInfoByCommunicationId.
			List<AlarmInfo> alarmsInfoList = new ArrayList<AlarmInfo>();
			try{
				Cursor cursor = sqlDB.rawQuery("select * from alarm_info", null);
				if(cursor.moveToFirst()){
					do{
						alarmsInfoList.add(AlarmInfo.fromCursor(cursor));
					} while(cursor.moveToNext()); 
				}
				cursor.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			return alarmsInfoList;
		}
	}

	public static class GetAlarmInfoById extends DBUtilExecuter.DBRequest{

		private int alarmId = 0;

		public GetAlarmInfoById(final int alarmId){
			this.alarmId = alarmId;
		}

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			try{
				// Returns the first matching row, or null when there is none or the query fails.
				// AddAlarmInfo treats null as "not stored".
				Cursor cursor = sqlDB.rawQuery("select * from alarm_info where alarm_id =?", new String[]{String.valueOf(alarmId)});
				if(cursor.moveToFirst()){
					AlarmInfo sd = AlarmInfo.fromCursor(cursor);
					cursor.close();
					return sd;
				}
				cursor.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class RemoveAllAlarmInfo extends DBUtilExecuter.DBRequest{

		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			try{
				SQLiteStatement statement = 
						sqlDB.compileStatement("delete from  alarm_info;");
				statement.execute();
				statement.releaseReference();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}

	public static class GetAlarmInfoByCommunicationId extends DBUtilExecuter.DBRequest{

		private int commId = 0;

		public GetAlarmInfoByCommunicationId(final int commId){
			this.commId  = commId;
		}
		@Override
		protected Object execute(SQLiteDatabaseWrapper sqlDB) {
			// An empty list means no alarms belong to this communication; null means the query
			// failed.
			List<AlarmInfo> alarmInfo = new ArrayList<AlarmInfo>();
			try{
				Cursor cursor = sqlDB.rawQuery("select * from alarm_info where communication_id =?",new String[]{String.valueOf(commId)});
				if(cursor.moveToFirst()){
					do{
						alarmInfo.add(AlarmInfo.fromCursor(cursor));
					} while(cursor.moveToNext()); 
				}
				cursor.close();
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			return alarmInfo;
		}
	}
}
