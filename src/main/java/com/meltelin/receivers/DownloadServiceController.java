/*
 * Carries download commands between parts of the same app as broadcasts. The static senders put a
 * command name in the ARG_COMMAND extra and send it with DOWNLOAD_ACTION, limited to this package.
 * A receiver made by generateReceiver maps the name back to a command and calls its listener's
 * stopAll or requestState. Callers keep the returned receiver, call clearListener when done and
 * unregister it with the context used to register it.
 */
package com.meltelin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.midenex.http.utils.LogUtil;

import java.lang.ref.WeakReference;

public class DownloadServiceController extends BroadcastReceiver {
    
    public static final String DOWNLOAD_ACTION = "com.meltelin.service.dwonload";
    
    private static final String ARG_COMMAND = "ARG_COMMAND";
    
    /**
     * Held weakly, so the receiver does not keep its listener alive; once the listener is
     * collected, broadcasts are ignored.
     */
    private WeakReference<DownloadServiceControllerListener> listener;
    
    public enum RadioMessangerCommands {
        STOP_ALL,
        REQUEST_STATE
    }
    
    private DownloadServiceController(DownloadServiceControllerListener lis) {
        listener = new WeakReference<DownloadServiceControllerListener>(lis);
    }
    
    public static final DownloadServiceController generateReceiver(Context ctx, int priority, DownloadServiceControllerListener lis) {
        
        DownloadServiceController rec = new DownloadServiceController(lis);
        
        IntentFilter filter = new IntentFilter();
        filter.setPriority(priority);
        filter.addAction(DOWNLOAD_ACTION);
        // Registered as not exported, so other apps cannot deliver broadcasts to it.
        ContextCompat.registerReceiver(ctx, rec, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        return rec;
        
    }
    
    public static final void sendStopAllBroadCast(Context ctx) {
        if (ctx == null) {
            return;
        }
        Intent intn = new Intent();
        intn.putExtra(ARG_COMMAND, RadioMessangerCommands.STOP_ALL.name());
        sendBroadCast(ctx, intn);
        
    }
    
    public static final void requestState(Context ctx) {
        if (ctx == null) {
            return;
        }
        Intent intn = new Intent();
        intn.putExtra(ARG_COMMAND, RadioMessangerCommands.REQUEST_STATE.name());
        sendBroadCast(ctx, intn);
    }
    
    private static final void sendBroadCast(Context ctx, Intent intn) {
        if (ctx == null) {
            return;
        }
        intn.setAction(DOWNLOAD_ACTION);
        // Setting the package limits delivery to receivers in this app.
        intn.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intn);
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        LogUtil.log("Broadcast Received " + getClass().getName());
        if (listener == null || listener.get() == null) {
            return;
        }
        
        // valueOf expects a name written by the senders above; an intent without the extra or with
        // another name throws here.
        RadioMessangerCommands command = RadioMessangerCommands.valueOf(intent.getStringExtra(ARG_COMMAND));
        
        switch (command) {
            case STOP_ALL:
                listener.get().stopAll();
                break;
            case REQUEST_STATE:
                listener.get().requestState();
                break;
            default:
                break;
        }
        
    }
    
    public void clearListener() {
        // Leaves the receiver registered but makes onReceive return early on every later
        // broadcast.
        listener = new WeakReference<DownloadServiceControllerListener>(null);
    }
    
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
