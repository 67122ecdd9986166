/*
 * Keeps audio or video playback of a communication running as a bound foreground service, with a
 * custom notification that carries play/pause and stop buttons. A client binds, gets a
 * BackgroundPlayBinder and calls play, which creates or reuses a ProcessVideoCommunication or
 * ProcessAudioCommunication watcher, starts it with this service as its VideoPlaybackConsole, and
 * posts the notification. The watcher's lifecycle callbacks refresh the notification and forward
 * to the CommunicationListener set through setWebinarListener; the start callback also begins a
 * repeating position report to CommunicationTracker. Notification buttons come back through
 * onStartCommand as action intents. The service shares the watchers, mPlayerView (attached from
 * outside through setmPlayerView), response and context, and context is only set by play, so
 * buildNotification on Android O and later needs a play call first.
 */
package com.meltelin.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.App;
import com.meltelin.Constants;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Interface.CommunicationTracker;
import com.meltelin.Interface.ProcessAudioCommunication;
import com.meltelin.Interface.ProcessVideoCommunication;
import com.meltelin.Interface.VideoPlaybackConsole;
import com.meltelin.R;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.model.Cast;
import com.meltelin.http.model.Feed;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.video.SlideShowVideoView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.midenex.db.DBUtilExecuter;

/**
 * Implements VideoPlaybackConsole so the watchers it creates can call back with prepare, start,
 * pause, complete, error and stop events.
 */
public class BackgroundPlayService extends Service implements VideoPlaybackConsole {

    /**
     * The Activity from the latest play call; used for the notification manager, error reports and
     * tracking, and null until play runs.
     */
    private Activity context;
    private final IBinder mBinder = new BackgroundPlayBinder();

    private ProcessVideoCommunication videoCommunicationWatcher;
    private ProcessAudioCommunication audioCommunicationWatcher;
    private CommunicationListener webinarListener;
    private View mPlayerView;
    /**
     * Last known audio position in seconds, captured before the audio player is stopped or
     * cleared, so getPlayerCurrentPosition can still answer once the watcher holds no player.
     */
    private long audioSeekTime;
    /**
     * Null after the play overload without metadata, which leaves the notification title empty and
     * makes isDownloaded return false.
     */
    private ViewCommunicationResponse response;
    /**
     * Created lazily on the first start callback and kept for the rest of the service's life.
     */
    private CommunicationTracker tracker;

    /**
     * Drives the periodic tracking loop; null when no loop is running, which lets
     * initTrackingHandler start a new one.
     */
    private Handler trackingHandler = null;

    /**
     * Returned from onBind so bound clients can call play and stop directly on this process-local
     * service.
     */
    public class BackgroundPlayBinder extends Binder {

        public BackgroundPlayService getService() {
            return BackgroundPlayService.this;
        }

        /**
         * Plays with full communication metadata. The format decides between the video and audio
         * watcher. A watcher is created on the first play after the service was stopped
         * (stopService drops both), with that call's response and context.
         */
        public void play(String url, Activity context, ViewCommunicationResponse res, long seekTime) {

            response = res;
            BackgroundPlayService.this.context = context;

            // An existing watcher is reused as is and keeps the response and context it was
            // created with; only playVideoCommunication gets this call's context. A format that is
            // neither video nor audio starts no watcher, yet the service still goes foreground
            // below.
            if (res.getCommunication().getFormat().equals(Feed.FeedFormat.video)) {
                if (videoCommunicationWatcher == null) {
                    videoCommunicationWatcher = new ProcessVideoCommunication();
                    videoCommunicationWatcher.setVideoListener(BackgroundPlayService.this);
                    videoCommunicationWatcher.setResponse(res);
                    videoCommunicationWatcher.setContext(context);
                }

                videoCommunicationWatcher.playVideoCommunication(context, url, BackgroundPlayService.this, seekTime);
            }

            if (res.getCommunication().getFormat().equals(Feed.FeedFormat.audio)) {
                if (audioCommunicationWatcher == null) {
                    audioCommunicationWatcher = new ProcessAudioCommunication();
                    audioCommunicationWatcher.setVideoListener(BackgroundPlayService.this);
                    audioCommunicationWatcher.setResponse(res);
                }

                audioCommunicationWatcher.playAudioCommunication(context, url,BackgroundPlayService.this, seekTime);
            }

            // Posted after playback is started so that isPaused, which picks the notification
            // icon, reads the watcher's new state.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());
        }

        /**
         * Plays a bare URL with no communication metadata, choosing the watcher from the flag
         * instead of a response format.
         */
        public void play(String url, Activity context, boolean video, long seekTime) {

            // Cleared so that the notification and the tracking reports do not show a previous
            // communication's title, author or download state.
            response = null;
            BackgroundPlayService.this.context = context;

            if (video) {
                if (videoCommunicationWatcher == null) {
                    videoCommunicationWatcher = new ProcessVideoCommunication();
                    videoCommunicationWatcher.setVideoListener(BackgroundPlayService.this);
                    videoCommunicationWatcher.setContext(context);
                }

                videoCommunicationWatcher.playVideoCommunication(context, url, BackgroundPlayService.this, seekTime);
            }

            if (!video) {
                if (audioCommunicationWatcher == null) {
                    audioCommunicationWatcher = new ProcessAudioCommunication();
                    audioCommunicationWatcher.setVideoListener(BackgroundPlayService.this);
                }

                audioCommunicationWatcher.playAudioCommunication(context, url,BackgroundPlayService.this, seekTime);
            }

            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());
        }

        /**
         * Releases the players before stopping, then tells the listener and the tracker, and drops
         * both watchers, so that the next play gets fresh ones. Any exception is reported rather
         * than thrown to the caller.
         */
        public void stopService() {

            try {
                cleanUpResources();

                BackgroundPlayService.this.stopSelf();
                notifyVideoStopped();
                videoCommunicationWatcher = null;
                audioCommunicationWatcher = null;

            } catch (Exception e) {
                DiagnosisManager.ReportError(getClass().getSimpleName() + "::stopService", e, context);
            }

        }

        /**
         * Releases whichever player view is attached and ends the tracking loop, leaving the
         * watchers in place for stopService to drop.
         */
        public void cleanUpResources() {

            // Taken first because the player is released below. Example: an audio player at 95,800
            // ms stores 95, which getPlayerCurrentPosition returns once the watcher's player is
            // set to null.
            if (audioCommunicationWatcher != null) {
                audioSeekTime = getPlayerCurrentPosition();
            }

            if (mPlayerView instanceof PlayerView) {
                ((PlayerView)mPlayerView).getPlayer().release();
            }

            // This branch dereferences audioCommunicationWatcher, so a SlideShowVideoView is
            // expected only together with an audio watcher.
            if (mPlayerView instanceof SlideShowVideoView) {

                // Stops the slide polling and releases the player, if the notification's Stop has
                // not already done so.
                audioCommunicationWatcher.audioStopped();
                audioCommunicationWatcher.setHandlerSlides(null);
                audioCommunicationWatcher.setmAudioPlayer(null);
                audioCommunicationWatcher.setSlideShow(null);
                audioCommunicationWatcher.setmPlayerView(null);
            }

            // With no view attached, the tracking handler stops rescheduling and the
            // notification's play and stop actions skip the player calls.
            mPlayerView = null;

            // Removing what 0 means here cancels a pending report, so no report fires after
            // cleanup.
            if (trackingHandler != null) {
                trackingHandler.removeMessages(0);
                trackingHandler = null;
            }
        }
    }

    /**
     * Both play overloads and stopService are reached through this binder only, not through start
     * intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    public void onCreate() {

        super.onCreate();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; such a restart
     * delivers a null intent, which the guard ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            if (intent != null && intent.getAction() != null) {
                handleIntent(intent);
            }
        } catch (Exception e) {
            // context may still be null here if no play call ever ran.
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onStartCommand", e, context);
        }

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCommunicationPrepare() {

        notifyVideoPreparing();
    }

    @Override
    public void onCommunicationStart() {

        try {
            // Rebuilt on each start so the notification switches to the pause icon.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());

            notifyVideoStart();

            // Called on every start, but initTrackingHandler creates the tracker and the loop only
            // when they are absent.
            initTrackingHandler(context);
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onCommunicationStart", e, context);
        }
    }

    @Override
    public void onCommunicationPause() {

        try {
            // Rebuilt so the notification switches to the play icon while paused.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());

            notifyCommunicationPause();
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onCommunicationStart", e, context);
        }
    }

    @Override
    public void onCommunicationComplete() {

        notifyVideoFinished();
    }

    @Override
    public void onCommunicationError(Exception exception, String error) {

        notifyVideoError(error);
    }

    @Override
    public void onCommunicationStop() {

        notifyVideoStopped();
    }

    /**
     * Receives the playback events that this service forwards from the watchers; only one listener
     * is held at a time.
     */
    public interface CommunicationListener {

        void onVideoPreparing();
        void onVideoStart();
        void onCommunicationFinished();
        void onVideoPause();
        void onVideoStopped();
        void onCommunicationError(String msg);
    }

    /**
     * Handles the actions sent by the notification buttons; any other action is ignored.
     */
    private void handleIntent(Intent intent) {

        if (intent.getAction().equals("com.player.knowledge.action.startforeground")) {
            // nothing to do for this action
        } else if (intent.getAction().equals("com.player.knowledge.action.play")) {

            // The toggle and the notification refresh only happen while a player view is attached,
            // so a tap after cleanup changes nothing.
            if (mPlayerView != null) {
                onPlayPauseAction();
                startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, buildNotification());
            }

        } else if (intent.getAction().equals("com.player.knowledge.action.stopforeground")) {

            // The notification is removed before the players stop, and stopSelf ends the service
            // even when no view was attached.
            stopForeground(true);

            if (mPlayerView != null) {
                onStopAction();
            }

            stopSelf();
        }
    }

    /**
     * Stops playback from the notification's Stop button without dropping the watchers, unlike the
     * binder's stopService.
     */
    private void onStopAction() {

        if (videoCommunicationWatcher != null) {
            videoCommunicationWatcher.getExoPlayer().release();
        }

        if (audioCommunicationWatcher != null) {

            // Stored before stop so the final tracking report in notifyVideoStopped has a position
            // even if the audio player is cleared.
            audioSeekTime = getPlayerCurrentPosition();
            audioCommunicationWatcher.getmAudioPlayer().stop();
            audioCommunicationWatcher.audioStopped();
        }

        notifyVideoStopped();
    }

    public ProcessVideoCommunication getVideoCommunicationWatcher() {

        return videoCommunicationWatcher;
    }

    public ProcessAudioCommunication getAudioCommunicationWatcher() {

        return audioCommunicationWatcher;
    }

    public View getmPlayerView() {

        return mPlayerView;
    }

    public void setmPlayerView(View mPlayerView) {

        this.mPlayerView = mPlayerView;
    }

    /**
     * Builds the player notification: tapping its body opens BTFeedDetailsActivity, and its two
     * buttons send action intents back to this service.
     */
    private Notification buildNotification() {

        Intent notificationIntent = new Intent(this, BTFeedDetailsActivity.class);
        notificationIntent.setAction("com.player.knowledge.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // On API levels above R a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // passed there and 0 on older versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

        String appName = App.getContext().getString(R.string.app_name);
        int playPauseIcon = R.drawable.icon_notification_pause;

        // Shows the play icon while paused and the pause icon while playing, so the button always
        // offers the opposite action.
        if (isPaused()) {
            playPauseIcon = R.drawable.icon_notification_play;
        }

        String title = "";
        String artist = appName;


        // A missing title or author falls back to the app name; with no response at all the title
        // stays empty and the subtitle shows the app name.
        if (response != null) {
            title = response.getCommunication().getTitle() == null ? appName : response.getCommunication().getTitle();
            artist = response.getCommunication().getAuthor() == null ? appName : response.getCommunication().getAuthor().getName();
        }


        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle().bigPicture(icon);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.video_play_notification_view);
        remoteViews.setTextViewText(R.id.notification_title, title);
        remoteViews.setTextViewText(R.id.notification_subtitle, artist);
        remoteViews.setImageViewResource(R.id.play_pause_icon, playPauseIcon);
        remoteViews.setImageViewResource(R.id.stop_icon, R.drawable.icon_notification_stop);

        // Both button intents use request code 0 but different actions, so the system keeps them
        // as two separate PendingIntents.
        Intent playActionIntent = new Intent(this, BackgroundPlayService.class);
        playActionIntent.setAction("com.player.knowledge.action.play");
        int flag = 0;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playActionIntent, flag);

        Intent foregroundActionIntent = new Intent(this, BackgroundPlayService.class);
        foregroundActionIntent.setAction("com.player.knowledge.action.stopforeground");
        flag = 0;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent foregroundPendingIntent = PendingIntent.getService(this, 0, foregroundActionIntent, flag);

        remoteViews.setOnClickPendingIntent(R.id.play_pause_icon, playPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.stop_icon, foregroundPendingIntent);

        Notification notification;

        // The channel is created on each build; creating an existing channel id again leaves its
        // settings as first created apart from name and description. The compat branch below uses
        // the same id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String notification_channel_id = "4565";

            NotificationChannel notificationChannel = new NotificationChannel(notification_channel_id, "Play_Service", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.DecoratedMediaCustomViewStyle decoratedCustomViewStyle = new Notification.DecoratedMediaCustomViewStyle();

            Notification.Builder builder = new Notification.Builder(this, notification_channel_id).setContentText("Webcast Player")
                    .setCustomContentView(remoteViews).setCustomBigContentView(remoteViews)
                    .setSmallIcon(R.drawable.icon).setContentIntent(pendingIntent)
                    .setOngoing(false);

            notification = builder.setStyle(decoratedCustomViewStyle).build();

        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "4565").setContentText("Webcast Player")
                    .setCustomContentView(remoteViews).setCustomBigContentView(remoteViews)
                    .setSmallIcon(R.drawable.icon).setContentIntent(pendingIntent)
                    .setOngoing(false);

            NotificationCompat.DecoratedCustomViewStyle customViewStyle = new NotificationCompat.DecoratedCustomViewStyle();

            notification = builder.setStyle(customViewStyle).build();
        }

        return notification;
    }

    /**
     * The video watcher takes precedence when both exist; with no watcher the result is false,
     * which shows the pause icon.
     */
    public boolean isPaused() {

        if (videoCommunicationWatcher != null) {
            return videoCommunicationWatcher.isPaused();
        }

        if (audioCommunicationWatcher != null) {
            return !audioCommunicationWatcher.isPlaying();
        }

        return false;
    }

    private void onPlayPauseAction() {

        if (videoCommunicationWatcher != null) {
            // Passing isPaused() inverts the state: paused gives true and resumes, playing gives
            // false and pauses.
            videoCommunicationWatcher.getExoPlayer().setPlayWhenReady(isPaused());
        } else if (audioCommunicationWatcher != null) {

            if (audioCommunicationWatcher.isPlaying()) {
                audioCommunicationWatcher.pause();
            } else {
                audioCommunicationWatcher.start();
            }
        }
    }

    public void setWebinarListener(CommunicationListener listener) {

        this.webinarListener = listener;
    }

    private void notifyVideoPreparing() {

        if (webinarListener != null) {
            webinarListener.onVideoPreparing();
        }
    }

    private void notifyVideoStart() {

        if (webinarListener != null) {
            webinarListener.onVideoStart();

        }
    }

    private void notifyCommunicationPause() {

        if (webinarListener != null) {
            webinarListener.onVideoPause();
        }
    }

    /**
     * Removes the foreground notification but does not stop the service itself.
     */
    public void notifyVideoFinished() {
        if (webinarListener != null) {
            webinarListener.onCommunicationFinished();
        }

        stopForeground(true);
    }

    /**
     * Sends a final tracking report with the current position, but only once a start callback has
     * created the tracker.
     */
    private void notifyVideoStopped() {

        stopForeground(true);

        if (webinarListener != null) {
            webinarListener.onVideoStopped();
        }

        if (tracker != null) {
            tracker.startTracking(context, response, isDownloaded(), null, getPlayerCurrentPosition());
        }
    }

    private void notifyVideoError(String error) {

        if (webinarListener != null) {
            webinarListener.onCommunicationError(error);
        }
    }

    /**
     * The first call creates the tracker and sends an initial report with position -1. Later calls
     * reuse the tracker, and the handler until cleanUpResources drops it, so only one reporting
     * loop runs at a time.
     */
    private void initTrackingHandler(Activity context) {

        if (tracker == null) {

            tracker = new CommunicationTracker();
            // Position -1 marks the opening report, sent before any playback position is read.
            tracker.startTracking(context, response, isDownloaded(), null, -1);
        }

        if (trackingHandler == null) {

            // The no-argument Handler binds to the looper of the thread that runs
            // onCommunicationStart, so every report runs on that thread.
            trackingHandler = new Handler() {

                int updateInterval = 120;

                @Override
                public void handleMessage(@NonNull Message msg) {

                    super.handleMessage(msg);

                    if (getmPlayerView() != null) {
                        tracker.startTracking(context, response, isDownloaded(), null, getPlayerCurrentPosition());
                        // The message reschedules itself only while a player view is attached.
                        // Once the view is cleared the loop stops. cleanUpResources drops the
                        // handler, so the next start creates a new loop.
                        sendEmptyMessageDelayed(0, updateInterval * 1000);
                    }
                }
            };

            // Sends the first loop report at once; the handler then repeats it on the interval.
            trackingHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs a database lookup by channel and communication id on every call, including every
     * tracking report; any state other than downloaded counts as not downloaded.
     */
    private boolean isDownloaded() {

        if (response != null) {
            Cast cast = (Cast) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByChannelAndCommunication(response.getChannel().getId(), response.getCommunication().getId()));

            if (cast != null && cast.getDownloaded() == Cast.DownloadState.downloaded) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns seconds by integer division, so 125,400 ms gives 125. Video wins over audio, an
     * audio watcher without a player returns the stored audioSeekTime, and no watcher gives 0.
     */
    public long getPlayerCurrentPosition() {

        if (videoCommunicationWatcher != null) {
            return videoCommunicationWatcher.getExoPlayer().getCurrentPosition() / 1000;
        }

        if (audioCommunicationWatcher != null) {

            if (audioCommunicationWatcher.getmAudioPlayer() != null) {
                return audioCommunicationWatcher.getmAudioPlayer().getCurrentPosition() / 1000;
            }

            return audioSeekTime;
        }

        return 0;
    }
}
