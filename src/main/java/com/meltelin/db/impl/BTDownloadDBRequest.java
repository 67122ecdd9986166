/*
 * Keeps a download_communication table of download records: id, URL, destination path, progress
 * percent and media type. init creates the table, and nested DBRequest subclasses add, list and
 * remove rows. insetDownloadCommunication binds each BTDownload into a reused insert statement.
 * The media type is stored as an enum constant's name and read back with
 * DownloadsTableRequests.DownloadType.valueOf, so a stored value must match one of that enum's
 * constant names exactly.
 */
package com.meltelin.db.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meltelin.db.model.BTDownload;
import com.midenex.db.DBUtilExecuter;
import com.midenex.db.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class BTDownloadDBRequest {

    public static enum DownloadType {
        audio, video;
    }

    private static final String TABLE_NAME = "download_communication";
    static final String COMMUNICATION_ID = "id";
    static final String COMMUNICATION_URL = "url";
    static final String DESTINATION_PATH = "destination_path";
    static final String DOWNLOAD_PERCENTS = "percents";
    static final String DOWNLOAD_TYPE = "type";

    /**
     * id is the primary key, so adding a second download with the same id makes the insert throw.
     */
    public static void init(SQLiteDatabase db) {
        String command = "create table " + TABLE_NAME + "(" +
                COMMUNICATION_ID + " BIGINT primary key , " +
                COMMUNICATION_URL + " TEXT , " +
                DESTINATION_PATH + " TEXT, " +
                DOWNLOAD_PERCENTS + " BIGINT, " +
                DOWNLOAD_TYPE + " TEXT);";
        db.execSQL(command);
    }

    /**
     * Returns every stored download; null is returned only if the query throws.
     */
    public static class GetAllDownloads extends DBUtilExecuter.DBRequest {

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            ArrayList<BTDownload> downloadsList = new ArrayList<BTDownload>();
            try {
                // Columns are looked up with getColumnIndexOrThrow, so a missing column throws and
                // ends up in the catch below.
                final Cursor c = db.rawQuery("select * from " + TABLE_NAME + " desc", null);
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        BTDownload download = new BTDownload();
                        download.setId(c.getLong(c.getColumnIndexOrThrow(COMMUNICATION_ID)));
                        download.setUrl(c.getString(c.getColumnIndexOrThrow(COMMUNICATION_URL)));
                        download.setDestinationPath(c.getString(c.getColumnIndexOrThrow(DESTINATION_PATH)));
                        download.setPercentage(c.getInt(c.getColumnIndexOrThrow(DOWNLOAD_PERCENTS)));
                        // valueOf is case-sensitive and throws for any string that is not a
                        // constant name. The catch then returns null for the whole request and
                        // drops the rows already read.
                        download.setMediaType(DownloadsTableRequests.DownloadType.valueOf(c.getString(c.getColumnIndexOrThrow(DOWNLOAD_TYPE))));
                        downloadsList.add(download);
                        c.moveToNext();
                    }
                    c.close();
                } else {
                    // The cursor is closed on both branches, with or without rows.
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return downloadsList;
        }
    }

    /**
     * Deletes the row with the given id. Errors are printed and swallowed, and the result is
     * always null.
     */
    public static class RemoveBTDownloadByCommId extends DBUtilExecuter.DBRequest {
        private int communicationId;

        public RemoveBTDownloadByCommId(int communicationId) {
            this.communicationId = communicationId;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                SQLiteStatement st = db.compileStatement("delete from " + TABLE_NAME + " where " + COMMUNICATION_ID + " = ?");
                st.bindLong(1, communicationId);
                st.execute();
                st.releaseReference();
                st.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Inserts every download with no existence check, so a duplicate id throws inside the loop.
     * The catch then prints it and execute returns null instead of an id.
     */
    public static class AddBTDownloadCommunication extends DBUtilExecuter.DBRequest {

        private List<BTDownload> btDownloadList;

        public AddBTDownloadCommunication(List<BTDownload> btDownloadList) {
            // A null list becomes an empty one, so the loop runs zero times.
            this.btDownloadList = btDownloadList == null ? new ArrayList<BTDownload>() : btDownloadList;
        }

        public AddBTDownloadCommunication(final BTDownload addDownloadDetails) {
            this(new ArrayList<BTDownload>() {{
                add(addDownloadDetails);
            }});
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                SQLiteStatement st = db.compileStatement("insert into " + TABLE_NAME + "(" +
                        COMMUNICATION_ID + "," +
                        COMMUNICATION_URL + "," +
                        DESTINATION_PATH + "," +
                        DOWNLOAD_PERCENTS + "," +
                        DOWNLOAD_TYPE + ") values (?,?,?,?,?)");
                for (BTDownload download : btDownloadList) {
                    insetDownloadCommunication(download, st);
                }
                // Read once after the loop, so the caller gets one id for the whole batch.
                long id = db.getLastInsertID();
                st.releaseReference();
                st.close();
                return id;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * The protected constructor limits creation to this package and subclasses. execute deletes
     * every row in the table.
     */
    public static class RemoveAllDownloads extends DBUtilExecuter.DBRequest {
        protected RemoveAllDownloads() {
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            db.execSQL("delete from " + TABLE_NAME);
            return null;
        }
    }

    /**
     * Binds the five values in placeholder order. getMediaType must be non-null because name() is
     * called on it.
     */
    private static void insetDownloadCommunication(BTDownload download, SQLiteStatement st) {
        st.clearBindings();
        st.bindLong(1, download.getId());
        st.bindString(2, download.getUrl());
        st.bindString(3, download.getDestinationPath());
        st.bindLong(4, download.getPercentage());
        st.bindString(5, download.getMediaType().name());
        st.execute();
    }
}
