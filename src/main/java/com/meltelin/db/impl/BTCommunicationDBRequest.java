/*
 * Defines the SQLite table of communications keyed by c_id, plus request objects that read and
 * write it. init creates the table. Each nested request extends DBUtilExecuter.DBRequest and does
 * its work in execute, which gets an SQLiteDatabaseWrapper and returns its result as an Object.
 * Inserts reuse one compiled statement and fill it through insertCommunication, whose bind order
 * must match the column list of that statement. Reads turn cursor rows into BTCommunication
 * objects with BTCommunication.fromCursor.
 */
package com.meltelin.db.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meltelin.db.model.BTCommunication;
import com.midenex.db.DBUtilExecuter;
import com.midenex.db.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class BTCommunicationDBRequest {

    /**
     * These names are used both in init's CREATE TABLE and in the query strings below, so renaming
     * one changes the schema and the SQL together.
     */
    public static final String TABLE_NAME = "communications";
    public static final String C_ID = "c_id";
    public static final String C_TITLE = "c_title";
    public static final String C_STATUS = "c_status";
    public static final String C_DATE = "c_date";
    public static final String C_DURATION = "c_duration";
    public static final String C_THUMBNAIL_LINK = "c_thumbnail_link";
    public static final String C_CHANNEL_ID = "c_channelID";
    public static final String C_DESCRIPTION = "c_description";
    public static final String C_PRESENTER = "c_presenter";
    public static final String C_TOTAL_VIEWS = "c_views";
    public static final String C_IS_FAVOURITE = "c_is_favourite";
    public static final String C_RATING = "c_rating";
    public static final String C_FAVOURITE_DATE = "c_favourite_date";
    public static final String C_DOWNLOAD_ID = "c_download_id";

    /**
     * Inserts each communication whose c_id is not yet stored. A row that already exists is left
     * as it is and is not updated.
     */
    public static class AddCommunication extends DBUtilExecuter.DBRequest {

        List<BTCommunication> btCommunications;

        public AddCommunication(List<BTCommunication> btCommunications) {
            // A null list becomes an empty one, so execute inserts nothing and only reads the last
            // insert id.
            this.btCommunications = btCommunications == null ? new ArrayList<BTCommunication>() : btCommunications;
        }

        public AddCommunication(final BTCommunication communicationInfo) {
            // The single-item form wraps the value in a one-element list, built as an anonymous
            // ArrayList subclass.
            this(new ArrayList<BTCommunication>() {{
                add(communicationInfo);
            }});
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            // The statement is compiled once and reused for every row. Its thirteen placeholders
            // follow the column order that insertCommunication binds, from c_id through
            // c_download_id.
            SQLiteStatement st = db.compileStatement("insert into " + TABLE_NAME + "(" + C_ID + ","
                    + C_TITLE + "," + C_STATUS
                    + "," + C_DATE + "," + C_DURATION
                    + "," + C_THUMBNAIL_LINK + "," + C_CHANNEL_ID
                    + "," + C_DESCRIPTION + "," + C_PRESENTER + "," +
                    C_TOTAL_VIEWS + "," + C_IS_FAVOURITE
                    + "," + C_FAVOURITE_DATE + "," + C_DOWNLOAD_ID
                    + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?);");

            for (BTCommunication btCommunication : btCommunications) {
                // The existence check runs as a separate request through DBUtilExecuter. getCommID
                // must parse as an int, or a NumberFormatException leaves execute before the
                // statement is released.
                BTCommunication foundCommunication = (BTCommunication) DBUtilExecuter.executeDBRequest(new GetCommunicationsByCommunicationID(Integer.parseInt(btCommunication.getCommID())));
                if (foundCommunication == null) {
                    insertCommunication(btCommunication, st);
                }
            }
            // The id is read once, after the loop, so the caller gets a single value and not one
            // per inserted item.
            long id = db.getLastInsertID();
            st.releaseReference();
            st.close();
            return id;
        }
    }

    /**
     * Changes only c_status of the row whose c_id matches. Every other column stays as it was, and
     * nothing happens if no row matches.
     */
    public static class UpdateCommunicationInfo extends DBUtilExecuter.DBRequest {

        private BTCommunication communication;

        public UpdateCommunicationInfo(BTCommunication communication) {
            this.communication = communication;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            // Any failure, including a comm id that is not numeric, is printed and swallowed. The
            // request returns null in every case.
            try {
                SQLiteStatement sq = db.compileStatement("update " + TABLE_NAME + " set c_status =? where c_id =?");
                sq.bindString(1, communication.getStatus());
                sq.bindLong(2, Long.parseLong(communication.getCommID()));
                sq.execute();
                sq.releaseReference();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Clears the previous row's bindings, then binds all thirteen values by position. Dates are
     * stored as epoch milliseconds through getTime, so getDate and getFavoriteDate must be
     * non-null. Android's bindString rejects null, so each string field must also be non-null.
     */
    public static void insertCommunication(BTCommunication btCommunication, SQLiteStatement st) {
        st.clearBindings();
        st.bindLong(1, Long.parseLong(btCommunication.getCommID()));
        st.bindString(2, btCommunication.getTitle());
        st.bindString(3, btCommunication.getStatus());
        st.bindLong(4, btCommunication.getDate().getTime());
        st.bindLong(5, btCommunication.getDuration());
        st.bindString(6, btCommunication.getPreviewImageURL());
        st.bindLong(7, Long.parseLong(btCommunication.getChannelID()));
        st.bindString(8, btCommunication.getSummary());
        st.bindString(9, btCommunication.getAuthor());
        st.bindLong(10, btCommunication.getPlayCount());
        st.bindLong(11, btCommunication.isFavorite());
        st.bindLong(12, btCommunication.getFavoriteDate().getTime());
        st.bindLong(13, btCommunication.getDownloadID());
        st.execute();
    }

    /**
     * c_id is the primary key, so inserting an existing id would fail. AddCommunication looks the
     * id up first to avoid that. c_rating is created here but is not in the insert column list.
     */
    public static void init(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + C_ID + " BIGINT primary key,"
                + C_TITLE + " TEXT," + C_STATUS + " TEXT,"
                + C_DATE + " BIGINT," + C_DURATION + " BIGINT,"
                + C_THUMBNAIL_LINK + " TEXT," + C_CHANNEL_ID + " BIGINT," + C_DESCRIPTION
                + " TEXT," + C_PRESENTER + " TEXT," +
                C_RATING
                + " TEXT," + C_TOTAL_VIEWS + " INT," + C_IS_FAVOURITE +
                " TINYINT, " + C_FAVOURITE_DATE + " BIGINT, " + C_DOWNLOAD_ID + " INT);");
    }

    /**
     * Returns every row as a list, which is empty when the table has no rows.
     */
    public static class GetAllCommunication extends DBUtilExecuter.DBRequest {
        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            List<BTCommunication> btCommunications = new ArrayList<BTCommunication>();
            Cursor c = db.rawQuery("select * from " + TABLE_NAME, null);
            if (c.moveToFirst()) {
                do {
                    btCommunications.add(BTCommunication.fromCursor(c));
                } while (c.moveToNext());
                c.close();
            }
            return btCommunications;
        }
    }

    /**
     * Returns the first row whose c_id equals commID, or null when there is none. The int is
     * written straight into the SQL text, not bound.
     */
    public static class GetCommunicationsByCommunicationID extends DBUtilExecuter.DBRequest {

        private int commID;

        public GetCommunicationsByCommunicationID(int commID) {
            this.commID = commID;
        }

        /**
         * Starts out null, so execute returns null when the cursor has no row.
         */
        private BTCommunication foundCommmunication;

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + C_ID + " = " + commID, null);
            if (c.moveToFirst()) {
                foundCommmunication = BTCommunication.fromCursor(c);
            }
            c.close();
            return foundCommmunication;
        }
    }

    /**
     * Selects rows by c_channelID and builds BTCommunication objects from them; returns null, not an
     * empty list, when nothing matches.
     */
    public static class GetAllCommunicationsByChannelID extends DBUtilExecuter.DBRequest {

        private int channelID;

        public GetAllCommunicationsByChannelID(int channelID) {
            this.channelID = channelID;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            List<BTCommunication> communicationList = null;
            // channelID is an int written directly into the SQL text, so only numeric values reach
            // the query.
            Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where " + C_CHANNEL_ID + " = " + channelID, null);
            if (c.moveToFirst()) {
                communicationList = new ArrayList<BTCommunication>();
                do {
                    communicationList.add(BTCommunication.fromCursor(c));
                }
                while (c.moveToNext());
                c.close();
            }
            return communicationList;
        }
    }

    /**
     * Deletes the row with the given c_id. If no row matches, it changes nothing.
     */
    public static class RemoveCommunicationByCommunicationID extends DBUtilExecuter.DBRequest {

        private int communicationID;

        public RemoveCommunicationByCommunicationID(int communicationId) {
            this.communicationID = communicationId;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            SQLiteStatement st = db.compileStatement("delete from " + TABLE_NAME + " where " + C_ID + " = ?");
            st.bindLong(1, communicationID);
            st.execute();
            st.releaseReference();
            st.close();
            return null;
        }
    }

    /**
     * The statement has no where clause, so it deletes every row in the table, not only
     * favourites.
     */
    public static class RemoveAllFavorites extends DBUtilExecuter.DBRequest {
        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            SQLiteStatement st = db.compileStatement("delete from  " + TABLE_NAME + ";");
            st.execute();
            st.releaseReference();
            return null;
        }
    }
}
