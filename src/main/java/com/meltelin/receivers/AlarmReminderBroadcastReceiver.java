/*
 * Turns a reminder broadcast into a notification. The intent carries the alarm id, type and title
 * as string extras. The id loads the stored alarm row, whose communication details are copied into
 * a BTCommunication for BTNavigationActivity, and the row is then deleted. The same id also serves
 * as the notification id.
 */
package com.meltelin.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.R;
import com.meltelin.db.impl.AlarmInfoTableRequest;
import com.meltelin.db.model.AlarmInfo;
import com.meltelin.db.model.BTCommunication;
import com.midenex.db.DBUtilExecuter;

import java.util.ArrayList;

public class AlarmReminderBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception while the notification is built, such as a missing extra or a non-numeric
        // ALARM_ID, is caught and reported with the context instead of escaping onReceive.
        try {
            constructNotification(context, intent);

        }catch (Exception ex){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::" + "onReceive", ex,
                    context);
        }
    }

    private void constructNotification(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String alarmId = intent.getStringExtra("ALARM_ID");
        String message;
        String title;

        // A type of exactly "live" gives the "is about to begin" text; any other type gives the
        // "live today" text. Example: title Weekly Q&A with type live yields "Weekly Q&A, is about
        // to begin."
        if (intent.getStringExtra("ALARM_TYPE").equals("live")) {
            message = intent.getStringExtra("ALARM_TITLE") + ", is about to begin.";
            title = "It's time...";
        } else {
            message = intent.getStringExtra("ALARM_TITLE") + ", will be live today";
            title = "Live today...";
        }

        // Sent even when no alarm row is found, in which case it carries none of the alarm's
        // details.
        BTCommunication btCommunication = new BTCommunication();

        AlarmInfo alarmInfo = (AlarmInfo) DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.GetAlarmInfoById(Integer.parseInt(alarmId)));
        // Copies only ids, date and title from the stored alarm; the rest are fixed values, with
        // the status set to upcoming.
        if (alarmInfo != null) {
            btCommunication.setCommID(String.valueOf(alarmInfo.getCommunicationId()));
            btCommunication.setChannelID(String.valueOf(alarmInfo.getChannelID()));
            btCommunication.setDate(alarmInfo.getCommunicationDate());
            btCommunication.setTitle(alarmInfo.getCommunicationTitle());
            btCommunication.setDuration(23);
            btCommunication.setStatusCode(BTCommunication.CommunicationStatus.upcoming);
            btCommunication.setSlides(new ArrayList<>());
            btCommunication.setAuthor("");
            btCommunication.setSummary("");
            btCommunication.setPreviewImageURL("");
            btCommunication.setRating(0);
            btCommunication.setAudioStartTime(0);
            btCommunication.setDownloadID(0);
            btCommunication.setDownloadProgress(0f);
            btCommunication.setDownloaded(false);
            btCommunication.setSeekTime(0);
            btCommunication.setStatus("upcoming");
        }

        // The row is deleted before the notification is posted, so a repeat delivery with the same
        // id finds no stored alarm.
        DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.RemoveAlarmInfo(Integer.parseInt(alarmId)));

        Intent resultIntent = new Intent(context, BTNavigationActivity.class);
        resultIntent.putExtra("Communication", btCommunication);


        // Builds a back stack from the activity's declared parent, so Back from the notification
        // leads into the app. From API 31 a mutability flag is required (as in AlarmManagerHelper).
        // The alarm id is the request code, so each notification keeps its own webinar.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(Integer.parseInt(alarmId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // "7134" is the notification channel id. From Android O the notification shows only if a
        // channel with this id exists, so it is created here (creating it again is harmless).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("7134", "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "7134");

        // The big-text style shows the whole message when expanded; the content text is what the
        // collapsed notification shows.
        mBuilder.setContentTitle(title);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.drawable.icon_bw);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        // Tapping the notification removes it as well as firing the pending intent.
        mBuilder.setAutoCancel(true);

        // Using the alarm id as notification id means a later notification with the same id
        // replaces this one rather than adding a second.
        notificationManager.notify(Integer.parseInt(alarmId), mBuilder.build());
    }
}
