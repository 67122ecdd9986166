/*
 * Schedules and cancels two reminders for each webinar communication through AlarmManager: a
 * "live" one 15 minutes before the start and a "morning" one nine hours after the value
 * DateHelper.getDayBeginningTime gives for the start time. Each alarm is a broadcast PendingIntent
 * to AlarmReminderBroadcastReceiver whose request code is built from a prefix plus the
 * communication ID, so a cancel call rebuilds an intent that matches the scheduled one. Each
 * scheduled alarm is also written to the alarm info table, and cancelAllNotifications reads those
 * rows back to cancel both reminders of every stored communication.
 */
package com.meltelin.Helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.meltelin.R;
import com.meltelin.db.impl.AlarmInfoTableRequest;
import com.meltelin.db.model.AlarmInfo;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.receivers.AlarmReminderBroadcastReceiver;
import com.midenex.db.DBUtilExecuter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmManagerHelper {


    /**
     * The prefix goes in front of the communication ID so the two alarms of one communication get
     * different request codes, e.g. ID 42 gives 942 for morning and 1542 for live.
     */
    private static String ID_PREFIX_MORNING = "9";
    private static String ID_PREFIX_ABOUT_TO_LIVE = "15";

    /**
     * 15 * 60 * 1000 = 900,000 ms before the start; 9 * 60 * 60 * 1000 = 32,400,000 ms, which
     * still fits the int arithmetic used to compute it.
     */
    private static long DURATION_MIN = 15 * 60 * 1000;      // 15 min
    private static long DURATION_HOURS = 9  * 60 * 60 * 1000;        // 9  Hours


    public static final String TYPE_LIVE = "live";
    public static final String TYPE_MORNING = "morning";

    public static void scheduleNotifications(Activity activity, BTCommunication btCommunication){
        scheduleLiveNotification(activity,btCommunication);
        scheduleMorningNotification(activity,btCommunication);
    }

    public static void cancelNotifications(Activity activity, BTCommunication btCommunication){
        cancelMorningNotification(activity,btCommunication);
        cancelLiveNotification(activity,btCommunication);
    }


    /**
     * Schedules only while the trigger time is still ahead. For a webinar at 10:00 checked at
     * 9:50, the trigger at 9:45 has passed but the start has not, so a toast is shown instead.
     * After the start, nothing happens.
     */
    public static void scheduleLiveNotification(Activity activity, BTCommunication btCommunication){
        if (System.currentTimeMillis() < getLiveAlarmTime(btCommunication)) {
            setAlarm(activity,getLiveAlarmTime(btCommunication),getLiveAlarmID(btCommunication),btCommunication.getTitle(),TYPE_LIVE);
            addAlarmEntryToDB(btCommunication,getLiveAlarmID(btCommunication));
        }
        else if (System.currentTimeMillis() > getLiveAlarmTime(btCommunication) && btCommunication.getDate().getTime() > System.currentTimeMillis()){
            Toast.makeText(activity, activity.getResources().getString(R.string.pre_webinar_notification), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the live reminder, a morning time that has already passed is skipped without any
     * message.
     */
    public static void scheduleMorningNotification(Activity activity, BTCommunication btCommunication){

        if (System.currentTimeMillis() < getMorningAlarmTime(btCommunication)) {
            setAlarm(activity,getMorningAlarmTime(btCommunication),getMorningAlarmID(btCommunication),btCommunication.getTitle(),TYPE_MORNING);
            addAlarmEntryToDB(btCommunication,getMorningAlarmID(btCommunication));
        }
    }

    public static void cancelMorningNotification(Activity activity, BTCommunication btCommunication){
        cancelAlarm(activity,getMorningAlarmID(btCommunication),btCommunication.getTitle(),TYPE_MORNING);
    }


    public static void cancelLiveNotification(Activity activity, BTCommunication btCommunication){
        cancelAlarm(activity,getLiveAlarmID(btCommunication),btCommunication.getTitle(),TYPE_LIVE);
    }

    /**
     * Only the ID and title of each rebuilt communication matter to the cancel calls. Channel and
     * date are copied along but are not read there.
     */
    public static void cancelAllNotifications (Activity activity){
        List<AlarmInfo> allAlarmsInfo = (List<AlarmInfo>) DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.GetAllAlarmInfo());
        List<BTCommunication> commList = new ArrayList<>();

        for ( AlarmInfo alarmInfo : allAlarmsInfo ){
            BTCommunication btCommunication = new BTCommunication();
            btCommunication.setTitle(alarmInfo.getCommunicationTitle());
            btCommunication.setChannelID(String.valueOf(alarmInfo.getChannelID()));
            btCommunication.setCommID(String.valueOf(alarmInfo.getCommunicationId()));
            btCommunication.setDate(alarmInfo.getCommunicationDate());

            commList.add(btCommunication);

        }

        if (commList.size() > 0) {

            for ( BTCommunication btCommunication : commList ){
                cancelNotifications(activity,btCommunication);
            }

        }

    }

    /**
     * RTC_WAKEUP reads the trigger as wall-clock milliseconds and wakes the device. On API 19 and
     * later, set() lets the system defer delivery.
     */
    private static void setAlarm(Activity activity, Long triggerTime, int alarmID ,String channelTitle, String Type ) {

        Context context = activity.getApplicationContext();
        activity.getBaseContext();
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime,getAlarmIntent(activity, alarmID, channelTitle, Type));

        removeExpiredAlarmsFromDB();
    }

    private static void cancelAlarm(Activity activity, int alarmId ,String channelTitle, String Type  ) {
        Context context = activity.getApplicationContext();
        activity.getBaseContext();
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        // AlarmManager matches by request code and intent equality, and extras are not compared.
        // The title passed here therefore does not need to match the one used when scheduling.
        alarmMgr.cancel(getAlarmIntent(activity,alarmId, channelTitle, Type));
        removeExpiredAlarmsFromDB();
    }

    private static PendingIntent getAlarmIntent(Activity activity, int alarmId ,String channelTitle, String Type  ){
        Intent intent = new Intent(activity, AlarmReminderBroadcastReceiver.class);
        intent.putExtra("ALARM_ID", String.valueOf(alarmId));
        intent.putExtra("ALARM_TITLE", channelTitle);
        intent.putExtra("ALARM_TYPE", Type);
        int flag;

        // API levels above R (31 and up) require an explicit mutability flag. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing matching PendingIntent.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.R ){
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getBroadcast(activity.getApplicationContext(), alarmId, intent, flag);
    }

    private static void addAlarmEntryToDB(BTCommunication communication, int alarmId){

        AlarmInfo info = new AlarmInfo();
        info.setAlarmId(alarmId);
        // Long.parseLong throws NumberFormatException if the communication or channel ID is not
        // numeric, and then no row is written.
        info.setCommunicationId(Long.parseLong(communication.getCommID()));
        info.setChannelID(Long.parseLong(communication.getChannelID()));
        info.setCommunicationTitle(communication.getTitle());
        info.setCommunicationDate(communication.getDate());
        info.setAlarmEntryDate(new Date());

        DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.AddAlarmInfo(info));
    }

    private static void removeExpiredAlarmsFromDB(){

    }

    private static int getLiveAlarmID(BTCommunication btCommunication){
        // The prefixed ID is read as a long and cut to an int: it is unchanged while it fits, e.g.
        // "15" + "12345678" gives 1512345678, and a longer communication ID wraps instead of
        // throwing.
        return (int) Long.parseLong(ID_PREFIX_ABOUT_TO_LIVE + btCommunication.getCommID());
    }

    /**
     * For example, a start at 10:00:00 gives a trigger at 9:45:00, which is 900,000 ms earlier.
     */
    private static long getLiveAlarmTime(BTCommunication btCommunication){
        return  btCommunication.getDate().getTime() - DURATION_MIN;
    }

    /**
     * For example, ID "12345678" gives 912345678. As with the live ID, the long is cut to an int.
     */
    private static int getMorningAlarmID(BTCommunication btCommunication){
        return (int) Long.parseLong(ID_PREFIX_MORNING + btCommunication.getCommID());

    }

    private static long getMorningAlarmTime(BTCommunication btCommunication){
        return  DateHelper.getDayBeginningTime(btCommunication.getDate().getTime()) + DURATION_HOURS;
    }
}
