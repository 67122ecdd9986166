/*
 * Holds one alarm record read from a database row. It keeps the alarm's own id, the ids of the
 * communication and channel it points at, copies of that communication's title and date, and the
 * alarm's entry date. fromCursor builds an instance in one step, and the setters fill the same
 * fields one at a time.
 */
package com.meltelin.db.model;

import android.database.Cursor;

import java.util.Date;

public class AlarmInfo {

    private int alarmId;
    private long communicationId;
    private long channelID;
    private Date communicationDate; //date from communication info.
    private String communicationTitle; //Title from communication info.
    private Date alarmEntryDate;

    /**
     * Reads whichever row the cursor currently points at, so the caller must move the cursor to a
     * valid row first. getColumnIndexOrThrow throws IllegalArgumentException when a named column
     * is missing from the query, so an incomplete projection fails here rather than yielding a
     * partly filled object.
     */
    public static AlarmInfo fromCursor(Cursor cursor) {

        AlarmInfo alarmInfo = new AlarmInfo();

        alarmInfo.setAlarmId(cursor.getInt(cursor.getColumnIndexOrThrow("alarm_id")));
        alarmInfo.setCommunicationId(cursor.getLong(cursor.getColumnIndexOrThrow("communication_id")));
        alarmInfo.setChannelID(cursor.getLong(cursor.getColumnIndexOrThrow("channel_id")));
        // Both dates are stored as millisecond counts and wrapped in new Date objects; a stored
        // 1000 becomes a Date one second after the epoch.
        alarmInfo.setCommunicationDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("communication_Date"))));
        alarmInfo.setCommunicationTitle(cursor.getString(cursor.getColumnIndexOrThrow("communication_title")));
        alarmInfo.setAlarmEntryDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("entry_Date"))));

        return alarmInfo;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public long getCommunicationId() {
        return communicationId;
    }

    public void setCommunicationId(long communicationId) {
        this.communicationId = communicationId;
    }

    public long getChannelID() {
        return channelID;
    }

    public void setChannelID(long channelID) {
        this.channelID = channelID;
    }

    public Date getCommunicationDate() {
        return communicationDate;
    }

    public void setCommunicationDate(Date communicationDate) {
        this.communicationDate = communicationDate;
    }

    public String getCommunicationTitle() {
        return communicationTitle;
    }

    public void setCommunicationTitle(String communicationTitle) {
        this.communicationTitle = communicationTitle;
    }

    public Date getAlarmEntryDate() {
        return alarmEntryDate;
    }

    public void setAlarmEntryDate(Date alarmEntryDate) {
        this.alarmEntryDate = alarmEntryDate;
    }
}
