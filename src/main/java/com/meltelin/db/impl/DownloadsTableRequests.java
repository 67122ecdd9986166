/*
 * Manages a downloads table of Cast records with an autoincrement _id. Each row tracks download
 * state, progress percent, type, URL, destination, and the channel and communication it belongs
 * to. init creates the table. Nested DBRequest subclasses insert, look up, filter by state, update
 * state or percent, and delete rows; most catch and print exceptions and then return null or a
 * possibly empty list. State and type are stored as enum names. The audio progress request joins a
 * slides table by cast_id and falls back to the video progress request when no slide rows match.
 */
package com.meltelin.db.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.meltelin.db.model.Cast;
import com.midenex.db.DBUtilExecuter;
import com.midenex.db.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class DownloadsTableRequests {

    /**
     * The SQL in this class spells column names out literally and does not use these constants, so
     * a change to one side must be copied to the other by hand.
     */
    public static final String DOWNLOAD_ID = "_id";
    public static final String DOWNLOAD_RESPONSE = "response";
    public static final String DOWNLOAD_TIME = "time";
    public static final String DOWNLOADED = "downloaded";
    public static final String DOWNLOAD_DESTINATION = "destination";
    public static final String DOWNLOAD_TYPE = "type";
    public static final String DOWNLOAD_URL = "url";
    public static final String DOWNLOAD_PERCENTS = "percents";
    public static final String DOWNLOAD_CHANNEL = "channel_id";
    public static final String DOWNLOAD_COMMUNICATION = "communication_id";

    /**
     * Adds each Cast as a new row. SQLite assigns the _id, so repeated calls with the same Cast
     * create separate rows.
     */
    public static class AddDownloads extends DBUtilExecuter.DBRequest {
        private List<Cast> downloads;

        public AddDownloads(List<Cast> downloads) {
            this.downloads = downloads == null ? new ArrayList<Cast>() : downloads;
        }

        public AddDownloads(final Cast downloads) {
            this(new ArrayList<Cast>() {{
                add(downloads);
            }});
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                // _id is left out of the column list so that autoincrement assigns it.
                SQLiteStatement st = db.compileStatement("insert into downloads " +
                        "(response,time,downloaded,destination,type,url,percents,channel_id,communication_id)" +
                        " values (?,?,?,?,?,?,?,?,?)");
                for (Cast download : downloads) {
                    insertDownload(download, st);
                }
                // Read once after the loop, so a batch yields a single id. Any failure makes the
                // request return null.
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
     * Lists all rows, newest first by the time stamped at insert. On an error it returns whatever
     * rows were gathered before the failure, which may be none.
     */
    public static class GetDownloads extends DBUtilExecuter.DBRequest {
        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            List<Cast> downloads = new ArrayList<Cast>();
            try {
                final Cursor c = db.rawQuery("select * from downloads order by time desc", null);
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        Cast cast = Cast.fromCursor(c);
                        downloads.add(cast);
                        c.moveToNext();
                    }
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloads;
        }
    }

    /**
     * The id is passed as a string selection argument. The result is the matching Cast, or null
     * when there is no row or the query fails.
     */
    public static class GetDownloadByID extends DBUtilExecuter.DBRequest {
        long id;

        public GetDownloadByID(long id) {
            this.id = id;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                Cast cast = null;
                final Cursor c = db.rawQuery("select * from downloads where _id=?", new String[]{String.valueOf(id)});
                if (c.moveToFirst()) {
                    cast = Cast.fromCursor(c);
                } else {
                    c.close();
                    return null;
                }
                c.close();
                return cast;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the first row with this communication_id, or null. There is no order clause, so if
     * several rows share the id, which one comes first is not fixed.
     */
    public static class GetDownloadByCommunicationID extends DBUtilExecuter.DBRequest {
        long id;

        public GetDownloadByCommunicationID(long id) {
            this.id = id;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                Cast cast = null;
                final Cursor c = db.rawQuery("select * from downloads where communication_id=?", new String[]{String.valueOf(id)});
                if (c.moveToFirst()) {
                    cast = Cast.fromCursor(c);
                } else {
                    c.close();
                    return null;
                }
                c.close();
                return cast;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Both channel_id and communication_id must match. It returns the first such row, or null.
     */
    public static class GetDownloadByChannelAndCommunication extends DBUtilExecuter.DBRequest {
        long channelID, communicationID;

        public GetDownloadByChannelAndCommunication(long channelID, long communicationID) {
            this.channelID = channelID;
            this.communicationID = communicationID;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                Cast cast = null;
                final Cursor c = db.rawQuery("select * from downloads where channel_id=? and communication_id=?", new String[]{String.valueOf(channelID), String.valueOf(communicationID)});
                if (c.moveToFirst()) {
                    cast = Cast.fromCursor(c);
                } else {
                    c.close();
                    return null;
                }
                c.close();
                return cast;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Averages the download's own percent with every matching slide percent, using integer
     * division. For example, a download at 100 with slides at 40 and 60 gives (100 + 100) / (2 +
     * 1) = 66.
     */
    public static class GetAudioDownloadPercentages extends DBUtilExecuter.DBRequest {
        Cast cast;

        public GetAudioDownloadPercentages(Cast cast) {
            this.cast = cast;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                //get download percents from the slides table
                final Cursor c = db.rawQuery("select (d.percents + sum(s.percents))/(count(s._id)+1) as opa from downloads d,slides s where d._id=s.cast_id and d._id=? and s.cast_id=?", new String[]{String.valueOf(cast.getId()), String.valueOf(cast.getId())});
                // With no matching slides, the aggregate still returns one row, but its value is
                // NULL. So the else branch handles the no-slides case as well as the no-row case.
                if (c.moveToFirst() && !c.isNull(c.getColumnIndexOrThrow("opa"))) {
                    int percents = c.getInt(c.getColumnIndexOrThrow("opa"));
                    c.close();
                    return percents;
                } else {
                    //if we cant find any download then we are getting the percents of download from the download table
                    c.close();
                    // The fallback runs as a separate request through DBUtilExecuter, not on the
                    // db passed in here.
                    return DBUtilExecuter.executeDBRequest(new GetVideoDownloadPercentages(cast));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the stored percent for the download's _id, 0 when there is no such row, and null
     * when the query fails.
     */
    public static class GetVideoDownloadPercentages extends DBUtilExecuter.DBRequest {
        Cast cast;

        public GetVideoDownloadPercentages(Cast cast) {
            this.cast = cast;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                final Cursor c = db.rawQuery("select d.percents as opa from downloads d where d._id=?", new String[]{String.valueOf(cast.getId())});
                if (c.moveToFirst()) {
                    int percents = c.getInt(c.getColumnIndexOrThrow("opa"));
                    c.close();
                    return percents;
                }
                c.close();
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Switches every row in the downloading state to notDownloading. Rows in any other state are
     * left alone.
     */
    public static class CancelDownloading extends DBUtilExecuter.DBRequest {
        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                SQLiteStatement st = db.compileStatement("update downloads set downloaded=? where downloaded=?");
                st.bindString(1, Cast.DownloadState.notDownloading.name());
                st.bindString(2, Cast.DownloadState.downloading.name());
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
     * Selects rows in the downloading state whose percent is not 100. Rows with a NULL percent are
     * also left out, because NULL != 100 does not evaluate to true.
     */
    public static class GetNotFinnishedDownloads extends DBUtilExecuter.DBRequest {
        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            List<Cast> downloads = new ArrayList<Cast>();
            try {
                final Cursor c = db.rawQuery("select * from downloads where downloaded=? and percents!=100", new String[]{Cast.DownloadState.downloading.name()});
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        Cast cast = Cast.fromCursor(c);
                        downloads.add(cast);
                        c.moveToNext();
                    }
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloads;
        }
    }

    /**
     * Filters by state only and returns every matching row. A null status throws on name() inside
     * the try, so the result is an empty list.
     */
    public static class GetDownloadByIDAndStatus extends DBUtilExecuter.DBRequest {
        private Cast.DownloadState status;

        public GetDownloadByIDAndStatus(Cast.DownloadState status) {
            this.status = status;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            List<Cast> downloads = new ArrayList<Cast>();
            try {
                final Cursor c = db.rawQuery("select * from downloads where downloaded=?", new String[]{status.name()});
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        Cast cast = Cast.fromCursor(c);
                        downloads.add(cast);
                        c.moveToNext();
                    }
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloads;
        }
    }

    /**
     * Sets the state name on the single row with this _id.
     */
    public static class UpdateDownloadsDownloaded extends DBUtilExecuter.DBRequest {
        private long id;
        private Cast.DownloadState state;

        public UpdateDownloadsDownloaded(long id, Cast.DownloadState state) {
            this.id = id;
            this.state = state;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                SQLiteStatement st = db.compileStatement("update downloads set downloaded=? where _id=?");
                st.bindString(1, state.name());
                st.bindLong(2, id);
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
     * Writes the percent exactly as given. GetNotFinnishedDownloads treats exactly 100 as
     * finished.
     */
    public static class UpdatePercentages extends DBUtilExecuter.DBRequest {
        private long id;
        private int percentage;

        public UpdatePercentages(long id, int percentage) {
            this.id = id;
            this.percentage = percentage;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                SQLiteStatement st = db.compileStatement("update downloads set percents=? where _id=?");
                st.bindLong(1, percentage);
                st.bindLong(2, id);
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
     * Deletes only the downloads row with this _id. Rows in the slides table are not touched here.
     */
    public static class DeleteCast extends DBUtilExecuter.DBRequest {
        private long id;

        public DeleteCast(long id) {
            this.id = id;
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            try {
                SQLiteStatement st = db.compileStatement("delete from downloads where _id=?");
                st.bindLong(1, id);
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
     * Deletes every row. Because _id is AUTOINCREMENT, SQLite does not reuse the old ids, and new
     * rows continue numbering after the highest one handed out.
     */
    public static class EmptyTable extends DBUtilExecuter.DBRequest {
        protected EmptyTable() {
        }

        @Override
        protected Object execute(SQLiteDatabaseWrapper db) {
            db.execSQL("delete from downloads");
            return null;
        }
    }

    /**
     * time is stamped here from the system clock, not taken from the Cast, and GetDownloads orders
     * by it. State and type go in as enum names. A null string makes bindString throw, which
     * AddDownloads catches before returning null.
     */
    private static void insertDownload(Cast download, SQLiteStatement st) {
        st.clearBindings();
        st.bindString(1, download.getResponse());
        st.bindLong(2, System.currentTimeMillis());
        st.bindString(3, download.isDownloaded().name());
        st.bindString(4, download.getDestination());
        st.bindString(5, download.getType().name());
        st.bindString(6, download.getUrl());
        st.bindLong(7, download.getPercents());
        st.bindLong(8, download.getChannelID());
        st.bindLong(9, download.getCommunicationID());
        st.execute();
    }

    /**
     * BTDownloadDBRequest parses stored type strings with this enum's valueOf, so its constant
     * names define the values accepted there.
     */
    public static enum DownloadType {
        audio, video;
    }

    /**
     * downloaded is declared integer but receives state names. SQLite keeps non-numeric text as
     * text in an integer-affinity column, so the string comparisons used elsewhere still match.
     */
    public static void init(SQLiteDatabase db) {
        String command = "create table downloads(" +
                "_id integer primary key autoincrement," +
                "response text,time integer," +
                "downloaded integer," +
                "destination text," +
                "type text," +
                "url text," +
                "percents integer," +
                "channel_id integer," +
                "communication_id integer);";
        db.execSQL(command);
    }
}
