/*
 * Runs an Android background service that downloads casts, reached by clients through a Binder
 * stub and controlled by broadcasts through a receiver created in onCreate. issueDownload fetches
 * casts in the notDownloading state, through the registered remote callback or, when none is
 * registered, straight from the database, marks each downloading, starts a DownloadTask on the
 * thread pool and posts notifications whose progress a polling thread refreshes. Each task reports
 * back through taskFinished, which keeps or deletes the cast's records and stops the service once
 * the task list is empty. The registered callback and the task list are guarded by one lock object
 * in the synchronized blocks, and getLock hands that same lock to collaborators.
 */
package com.meltelin.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.meltelin.Activities.SplashScreen;
import com.meltelin.R;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.SlidesTableRequests;
import com.meltelin.db.model.Cast;
import com.meltelin.receivers.DownloadServiceController;
import com.meltelin.receivers.DownloadServiceControllerListener;
import com.meltelin.receivers.DownloadServiceListener;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces so that the broadcast controller (stopAll, requestState) and
 * each DownloadTask (taskFinished, getLock, getCallback) call back into this instance.
 */
public class NewDownloadService extends Service implements DownloadServiceControllerListener,DownloadTaskListener {

    /**
     * Id of the group summary notification; reposting under the same id replaces it, and stopAll
     * cancels it by this id.
     */
    int NOTIFICATION_GROUP_ID=18221;
    String NOTIFICATION_CHANNEL_ID="4515";
    /**
     * Single monitor for callBack and downloadTasks; binder calls, task callbacks and broadcasts
     * arrive on different threads, so each of them synchronizes on it.
     */
    private final Object lock = new Object();

    public static final String NAME = "com.brightttalk.service.NewDownloadService";
    /**
     * Action carried by the Stop button's pending intent; onStartCommand matches it and calls
     * stopAll.
     */
    private static final String ACTION_STOP_ALL = NAME + ".stopAll";

    /**
     * Reported by requestState: BOUND while a client callback is registered, UNBOUND otherwise.
     */
    public enum DownloadServiceState{UNBOUND,BOUND}

    private DownloadServiceController receiver;

    /**
     * Null until a client registers one; while null, every state read and write goes directly to
     * the database through DBUtilExecuter instead.
     */
    private IDownloadServiceCallBack callBack = null;
    /**
     * Tasks are added in downloadCast and removed in taskFinished; when the list becomes empty the
     * service stops itself.
     */
    private List<DownloadTask> downloadTasks=new ArrayList<>();
    /**
     * Ids, as strings, of casts deleted by the client; the progress thread of the matching cast
     * finds its id here, cancels its notification and removes the entry.
     */
    private List<String> deletedDownloads = new ArrayList<>();

    /**
     * Posts a status-bar notification under ntid, so a second call with the same id replaces the
     * first; ongoing makes it impossible to swipe away, otherwise it clears itself when tapped.
     */
    public static void notify( Context context, int ntid,
                              String bartext,
                              String contenttext,
                              boolean ongoing, boolean autocancel,
                              PendingIntent intent) {
        /// Get the notification manager service.
        NotificationManager mNM = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );

        /// Instantiate the notification to be displayed in the status bar
        int icon = R.drawable.icon_bw;
        CharSequence tickerText = bartext;
        long when=System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);

        // Lights and vibration follow the system defaults instead of custom values.
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        if( ongoing )
            notification.flags |= Notification.FLAG_ONGOING_EVENT;	// can not erase
        else
            notification.flags |= Notification.FLAG_AUTO_CANCEL;	// clear on detail view

        /// Pass the notification to the notification manager:
        mNM.notify( ntid, notification );
    }

    /**
     * Starts the service as a started service, so it keeps running after clients unbind until
     * stopSelf or stop is called; returns the component, or null if the service was not found.
     */
    public static ComponentName load(Context context) {
        LogUtil.log("NewDownload","load");
        Intent intent = new Intent(context.getApplicationContext(), NewDownloadService.class);
        return context.getApplicationContext().startService(intent);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The application context is used
     * here and in unbind so that both calls go through the same context, which Android requires
     * for a connection.
     */
    public static boolean bind(Context context, ServiceConnection connection) {
        LogUtil.log("NewDownload","bind " + connection.hashCode());
        Intent intent = new Intent(context.getApplicationContext(), NewDownloadService.class);
        return context.getApplicationContext().bindService(intent,  connection, BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        LogUtil.log("NewDownload","unbind "  + connection.hashCode());
        // Android throws IllegalArgumentException if this connection was never bound through this
        // context.
        context.getApplicationContext().unbindService(connection);
    }

    public static boolean stop(Context context) {
        LogUtil.log("NewDownload","stop");
        Intent intent = new Intent(context.getApplicationContext(), NewDownloadService.class);
        return context.getApplicationContext().stopService(intent);
    }

    /**
     * Compares class names of running services; returns false if none matches.
     */
    public static boolean isRunning(Context context) {
        LogUtil.log("NewDownload","isRunning");
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NewDownloadService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.log("NewDownload","onRebind");
    }

    /**
     * Replaces any earlier callback, so only the most recently registered client receives calls.
     */
    private void registerCallBack(IDownloadServiceCallBack callBack) {
        synchronized (lock) {
            this.callBack = callBack;
        }
    }

    /**
     * Binder calls run on binder pool threads, so each one reaches service methods that take the
     * lock.
     */
    private IDownloadService.Stub binder = new IDownloadService.Stub() {

        @Override
        public void registerCallBack(IDownloadServiceCallBack radioServiceCallback) throws RemoteException {
            LogUtil.log("NewDownload","registerCallBack");
            NewDownloadService.this.registerCallBack(radioServiceCallback);
        }

        @Override
        public void initiateDownload() throws RemoteException {
            LogUtil.log("NewDownload","initiateDownload");
            issueDownload();
        }

        @Override
        public void unbind() throws RemoteException {
            // Only logs; the binding itself is released by the client through unbind or
            // unbindService.
            LogUtil.log("NewDownload","client called unbind");
        }

        @Override
        public void delete(long id) throws RemoteException {
            NewDownloadService.this.delete(id);
        }

        @Override
        public void retry(long id) throws RemoteException {
            NewDownloadService.this.retry(id);
        }

        // Wraps the stub's dispatch so an exception thrown while handling a call is logged instead
        // of propagating; in that case handled stays false and false is returned to the Binder.
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            boolean handled = false;
            try {
                handled = super.onTransact(code, data, reply, flags);
            } catch (android.os.RemoteException e) {
                LogUtil.log("NewDownload","My Log11 " + e.getMessage() + " " + e.getClass().getName());
                e.printStackTrace();
            } catch (RuntimeException e) {
                LogUtil.log("NewDownload","My Log12 " + e.getMessage() + " " + e.getClass().getName());
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.log("NewDownload","My Log13 " + e.getMessage() + " " + e.getClass().getName());
                e.printStackTrace();
            }
            return handled;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.log("NewDownload","onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops only when no cast is left in the downloading or notDownloading state; returning
        // true asks Android to call onRebind for the next client instead of onBind.
        LogUtil.log("NewDownload","onUnbind");
        synchronized (lock) {
            if (!hasCastsToDownload()) {
                stopSelf();
            }
            return true;
        }
    }

    /**
     * Stops every task whose cast id matches and records the id so the progress thread cancels
     * that cast's notification; if no task matches, nothing is recorded.
     */
    private void delete(long id){
        LogUtil.log("NewDownload","delete");
        synchronized (lock) {
            if(downloadTasks!=null) {
                for (DownloadTask downloadTask:downloadTasks){
                    Cast cast=downloadTask.getCast();
                    if(cast.getId()==id){
                        downloadTask.stopDownload();
                        deletedDownloads.add(String.valueOf(id));
                    }
                }
            }
        }
    }

    /**
     * Asks each task with the matching cast id to retry; a no-op when none matches.
     */
    private void retry(long id){
        LogUtil.log("NewDownload","retry");
        synchronized (lock) {
                if(downloadTasks!=null) {
                    for (DownloadTask downloadTask:downloadTasks){
                        Cast cast=downloadTask.getCast();
                        if(cast.getId()==id){
                            downloadTask.retryDownload();
                        }
                    }
                }
        }
    }

    /**
     * True when either state list is non-empty. Example: downloading empty, notDownloading holding
     * 2 casts gives true. If the remote call throws, the failing list stays null and counts as
     * empty, so a failure on both calls gives false.
     */
    private boolean hasCastsToDownload(){
        synchronized (lock) {
            List<Cast> downloadingCasts=null;
            List<Cast> notDownloadingCasts = null;
            if (callBack != null) {
                try {
                    downloadingCasts = callBack.getCastsDownloadByIDAndStatus(Cast.DownloadState.downloading.name());
                    notDownloadingCasts = callBack.getCastsDownloadByIDAndStatus(Cast.DownloadState.notDownloading.name());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                downloadingCasts = (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.downloading));
                notDownloadingCasts = (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.notDownloading));
            }
            boolean hasCasts=(notDownloadingCasts!=null && notDownloadingCasts.size()!=0 ) || (downloadingCasts!=null && downloadingCasts.size()!=0);
            LogUtil.log("NewDownload","hasCastsToDownload " + hasCasts);
            return hasCasts;
        }
    }

    /**
     * Lets collaborators synchronize on the same monitor the service uses.
     */
    @Override
    public Object getLock() {
        return lock;
    }

    /**
     * Read under the lock so a callback registered on a binder thread is seen by the caller's
     * thread.
     */
    @Override
    public IDownloadServiceCallBack getCallback() {
        synchronized (lock) {
            return callBack;
        }
    }

    @Override
    public void onCreate() {
        LogUtil.log("NewDownload","onCreate");
        // The receiver is registered for the service's lifetime and unregistered in onDestroy.
        receiver = DownloadServiceController.generateReceiver(this,1,this);
    }

    @Override
    public ComponentName startService(Intent service) {
        LogUtil.log("NewDownload","startService");
        return super.startService(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("NewDownload","onStartCommand");
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(ACTION_STOP_ALL)) {
            stopAll();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void requestState() {
        synchronized (lock) {
            if (callBack!=null) {
                DownloadServiceListener.sendRadioServiceStartedBroadCast(this, DownloadServiceState.BOUND);
            } else {
                DownloadServiceListener.sendRadioServiceStartedBroadCast(this, DownloadServiceState.UNBOUND);
            }
        }
    }

    /**
     * If nothing is pending, stops and broadcasts that downloads finished; otherwise starts every
     * notDownloading cast. Casts already downloading keep the service alive but are not restarted:
     * with 0 notDownloading and 1 downloading, no task starts and the service keeps running.
     */
    private void issueDownload(){
        LogUtil.log("NewDownload","issueDownload");
        synchronized (lock) {
                if (!hasCastsToDownload()) {
                    stopSelf();
                    DownloadServiceListener.sendDownloadfinishedBroadCast(this);
                } else {
                    List<Cast> casts = null;
                    if (callBack != null) {
                        try {
                            casts = callBack.getCastsDownloadByIDAndStatus(Cast.DownloadState.notDownloading.name());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        casts = (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.notDownloading));
                    }
                    if (casts != null && casts.size() != 0) {
                        LogUtil.log("NewDownload","casts to download: " + casts.size());
                        for (Cast cast : casts) {
                            downloadCast(cast);
                            constructNotification(cast);
                        }
                    }
                }
        }
    }

    /**
     * Sets the state to downloading before starting the task, so a later issueDownload, which
     * selects notDownloading casts, does not start the same cast twice. If the remote update
     * fails, the error is printed and the task still starts.
     */
    private void downloadCast(Cast cast){
        synchronized (lock) {
                if (callBack != null) {
                    try {
                        callBack.setCastState(cast.getId(), Cast.DownloadState.downloading.name());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdateDownloadsDownloaded(cast.getId(), Cast.DownloadState.downloading));
                }
                final DownloadTask downloadTask = new DownloadTask(this, cast);
                downloadTasks.add(downloadTask);
                // Runs on the shared thread pool so several casts download in parallel instead of
                // one after another on the serial default executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Posts a group summary and one notification per cast, keyed by the cast id, then starts a
     * thread that polls every three seconds to update that cast's progress. Any exception in setup
     * is logged and leaves the cast without a notification or polling thread.
     */
    private void constructNotification(final Cast cast){
        try {
            // to stop all notifications
            Intent stopIntent = new Intent(this, NewDownloadService.class);
            stopIntent.setAction(ACTION_STOP_ALL);
            // From Android 12 (above R) a PendingIntent must declare mutability, so FLAG_IMMUTABLE
            // is set there; older versions get no flags.
            int pendingFlags=0;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                pendingFlags =PendingIntent.FLAG_IMMUTABLE;
            }

            // Request code 0 with the same intent yields the same PendingIntent for every cast, so
            // all Stop buttons trigger the one stopAll action.
            PendingIntent stopPendingIntent = PendingIntent.getService(this, 0,
                    stopIntent,
                    pendingFlags);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon);

            // to open the App on click
            Intent intent = new Intent(NewDownloadService.this,
                    SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            int flags = 0;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                flags =PendingIntent.FLAG_IMMUTABLE;
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(
                    NewDownloadService.this, 0, intent,
                    flags);

            // Build notification
            String NOTIFICATION_CHANNEL_ID = "4565";
            // Channels exist only from Android O; creating a channel whose id already exists does
            // not create a second one, so calling this for every cast is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "Play_Service";
                NotificationChannel chan = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID, channelName,
                        NotificationManager.IMPORTANCE_LOW);
                chan.enableLights(true);
                chan.setLightColor(Color.RED);
                chan.enableVibration(true);
                long[] pattern = { 100, 200, 300, 400, 500, 400, 300, 200,
                        400 };
                chan.setVibrationPattern(pattern);
                NotificationManager service = (NotificationManager) getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
                service.createNotificationChannel(chan);
            }
            // Group key NAME ties this summary to the per-cast notifications built below so the
            // system bundles them; the fixed id means each new cast replaces the summary instead
            // of adding one.
            Notification notification = new NotificationCompat.Builder(this,
                    NOTIFICATION_CHANNEL_ID)
                    .setGroup(NewDownloadService.NAME)
                    .setGroupSummary(true)
                    .setSmallIcon(R.drawable.icon)
                    .setSubText("Downloading")

                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop",
                            stopPendingIntent)
                    .setContentIntent(pendingIntent).build();

            // notificationId is a unique int for each notification that you
            // must define
            final NotificationManagerCompat notificationInboxManager = NotificationManagerCompat.from(NewDownloadService.this);
            // Without the notification permission it returns before posting and before the polling
            // thread starts, so no progress is tracked for this cast.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            notificationInboxManager.notify(NOTIFICATION_GROUP_ID, notification);

            final NotificationCompat.Builder newMessageNotification = new NotificationCompat.Builder(this,
                    NOTIFICATION_CHANNEL_ID)
                    .setGroup(NewDownloadService.NAME)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(cast.getVcr().getCommunication().getTitle());

            // The long cast id is narrowed to int to serve as the notification id, which later
            // updates and the cancel in the thread reuse.
            notificationInboxManager.notify((int) cast.getId(), newMessageNotification.build());
            // Polling thread owned by this one cast; it stops by itself, and only the loop
            // condition (see below) ends it.
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    int percent=0;
                    boolean failed=false;
                    boolean isCasted=false;
                    String deletedCastId = null;
                    // The loop ends once percent reaches 100 or the download has failed. When callBack
                    // is null nothing below changes percent, so the thread just keeps sleeping.
                    while (percent!=100 && !failed){
                        // A deleted cast is only marked here; the loop keeps running and the
                        // notification is cancelled after it ends.
                        for(String id:deletedDownloads){
                            if(id.equals(String.valueOf(cast.getId()))){
                                deletedCastId=id;
                                isCasted=true;
                            }
                        }
                        Cast downlodedCast;
                        if(callBack!=null){
                            try {
                                boolean isDownloadCast=false;
                                // Matches by communication id rather than cast id, and takes the
                                // percent from the matching record in the downloading list.
                                List<Cast> casts=callBack.getCastsDownloadByIDAndStatus(Cast.DownloadState.downloading.name());
                                for(Cast cst:casts) {
                                    if (cst.getCommunicationID() == cast.getCommunicationID()) {
                                        downlodedCast = cst;
                                        percent = downlodedCast.getPercents();
                                        newMessageNotification.setContentText("Download progress"+" : "+downlodedCast.getPercents()+" %");
                                        // Without permission the thread ends at once, leaving the
                                        // last posted progress in place.
                                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        notificationInboxManager.notify((int) cast.getId(), newMessageNotification.build());
                                        isDownloadCast = true;
                                        break;
                                    }
                                }

                                // Reads the notDownloading list from the database even when a
                                // callback exists; a cast that has returned to notDownloading is
                                // treated as failed. Example: the task resets it after an error,
                                // so the next poll shows Download Failed and the loop ends.
                                List<Cast> availableCasts=(List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.notDownloading));
                                for(Cast cst:availableCasts) {
                                    if (cst.getCommunicationID() == cast.getCommunicationID()) {
                                        failed=true;
                                        newMessageNotification.setContentText("Download Failed");
                                        notificationInboxManager.notify((int) cast.getId(), newMessageNotification.build());
                                        failed=true;
                                        break;
                                    }
                                }
                                // Neither downloading nor reset means the cast left both states,
                                // which is taken as complete: percent becomes 100 and the loop
                                // ends.
                                if(!failed && !isDownloadCast){
                                    percent=100;
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Three-second interval between polls; an interrupt only logs and
                            // polling continues.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            Log.e("Download progress ",e.getMessage());
                        }
                    }
                    // A cast that was deleted gets no completion message, only the cancel below.
                    if(percent==100 && !isCasted) {
                        newMessageNotification.setContentText("Download complete");
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        notificationInboxManager.notify((int) cast.getId(), newMessageNotification.build());
                    }
                    if(isCasted){
                        // Removes the per-cast notification and drops the id so the list does not
                        // keep growing.
                        notificationInboxManager.cancel((int) cast.getId());
                        if(deletedCastId!=null)
                        deletedDownloads.remove(deletedCastId);
                    }
                }
            });
            thread.start();
        }catch (Exception e){
            Log.e("TAG", "constructNotification:Exception "+e );
        }
    }

    private Cast getDownlodedCast(long id,long communicationId){

        synchronized(lock) {

            if (callBack != null) {
                try {
                    List<Cast> casts=callBack.getCastsDownloadByIDAndStatus(Cast.DownloadState.downloading.name());
                    for(Cast cast:casts) {
                        if (cast.getCommunicationID() == communicationId) {
                            return null;
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                List<Cast> castList=(List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.downloaded));
                for(Cast cast:castList) {
                    if (cast.getCommunicationID() == communicationId) {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void taskFinished(DownloadTask task, boolean success, boolean needRedownload, boolean appeardProblem) {
        LogUtil.log("NewDownload","taskFinished "+ success + " " + needRedownload + " " + appeardProblem);
        synchronized (lock) {
            if(appeardProblem) {
                deleteCast(task.getCast(),true);
            }else {
                if (success) {
                    deleteCast(task.getCast(),needRedownload);
                    if(needRedownload){
                        downloadCast(task.getCast());
                    }
                }
            }
            downloadTasks.remove(task);
            if(downloadTasks.size()==0){
                stopSelf();
                DownloadServiceListener.sendDownloadfinishedBroadCast(this);
            }else{
                DownloadServiceListener.sendVideofinishedBroadCast(this);
            }
        }
    }

    /**
     * exceptCast true keeps the cast row and, for audio casts, resets slide state to
     * notDownloading; false deletes slides (audio only) and the cast. In both cases a registered
     * client is told the cast left the service.
     */
    private void deleteCast(Cast cast,boolean exceptCast){
        LogUtil.log("NewDownload","deleteCast "+ exceptCast );
        synchronized (lock) {
            // Only audio casts have slides handled here; other types only have their cast row
            // touched.
            if(cast.getType().equals(DownloadsTableRequests.DownloadType.audio)){
                if(!exceptCast) {
                    if (callBack != null) {
                        try {
                            callBack.deleteSlidesByCastID(cast.getId());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DBUtilExecuter.executeDBRequest(new SlidesTableRequests.DeleteSlidesByCastID(cast.getId()));
                    }
                }else{
                    if (callBack != null) {
                        try {
                            callBack.setSlideStateByCast(cast.getId(),Cast.DownloadState.notDownloading.name());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdateSlidesDownloaded(cast.getId(), Cast.DownloadState.notDownloading));
                    }
                }
            }
            if(!exceptCast) {
                if (callBack != null) {
                    try {
                        callBack.deleteCast(cast.getId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.DeleteCast(cast.getId()));
                }
            }
            if (callBack != null) {
                try {
                    callBack.castDeletedFromService(cast.getId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void stopAll(){
        LogUtil.log("NewDownload","stopAll");
        synchronized (lock) {
            if (downloadTasks!=null) {
                    for(DownloadTask downloadTask:downloadTasks){
                        downloadTask.stopDownload();
                        NotificationManagerCompat.from(this).cancel(NOTIFICATION_GROUP_ID);
                    }
                downloadTasks.clear();
            }
            stopSelf();
            DownloadServiceListener.sendDownloadfinishedBroadCast(this);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.log("NewDownload","onDestroy");
        stopAll();
        receiver.unregister(this);
        receiver=null;
    }

    @Override
    public void onLowMemory() {
        LogUtil.log("NewDownload","onLowMemory");
    }

}
