/*
 * Reports download service events to listeners in the same app by broadcast. The static senders
 * tag an intent with a command name in ARG_COMMAND and send it with RADIO_ACTION, limited to this
 * package. State reports also carry a "state" extra holding a
 * NewDownloadService.DownloadServiceState name. A receiver from generateReceiver decodes the
 * command and calls the matching method on its weakly held listener; clearListener and unregister
 * detach it.
 */
package com.meltelin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.meltelin.service.NewDownloadService;
import com.midenex.http.utils.LogUtil;

import java.lang.ref.WeakReference;

public class DownloadServiceListener extends BroadcastReceiver {
    
    public static final String RADIO_ACTION = "com.meltelin.service.radio.state";
    
    private static final String ARG_COMMAND = "ARG_COMMAND";
    
    /**
     * Weak, so a listener that is collected stops receiving calls without being cleared.
     */
    private WeakReference<DownloadServiceListenerListener> listener;
    
    private enum DowloadServiceCommands {
        DOWNLOAD_SERVICE_STATE, DOWNLOAD_FINISHED, VIDEO_FINISHED
    }
    
    private DownloadServiceListener(DownloadServiceListenerListener lis) {
        listener = new WeakReference<DownloadServiceListenerListener>(lis);
    }
    
    public static final DownloadServiceListener generateReceiver(Context ctx, int priority,
            DownloadServiceListenerListener lis) {
        
        DownloadServiceListener rec = new DownloadServiceListener(lis);
        
        IntentFilter filter = new IntentFilter();
        filter.setPriority(priority);
        filter.addAction(RADIO_ACTION);
        
        // Not exported, so broadcasts from other apps cannot reach it; the priority is set on the
        // filter as the caller gives it.
        ContextCompat.registerReceiver(ctx, rec, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        return rec;
        
    }
    
    public static final void sendRadioServiceStartedBroadCast(Context context, NewDownloadService.DownloadServiceState state) {
        Intent intn = new Intent();
        intn.putExtra(ARG_COMMAND, DowloadServiceCommands.DOWNLOAD_SERVICE_STATE.name());
        // The state travels as its enum name and is turned back with valueOf in onReceive; state
        // must be non-null or name() throws.
        intn.putExtra("state", state.name());
        sendBroadCast(context, intn);
    }
    
    /*
     * Send BC in which all communications will be downloaded
     */
    public static final void sendDownloadfinishedBroadCast(Context ctx) {
        Intent intn = new Intent();
        intn.putExtra(ARG_COMMAND, DowloadServiceCommands.DOWNLOAD_FINISHED.name());
        sendBroadCast(ctx, intn);
    }
    
    /*
     * send BC in which one communication will be downloaded
     */
    public static final void sendVideofinishedBroadCast(Context ctx) {
        Intent intn = new Intent();
        intn.putExtra(ARG_COMMAND, DowloadServiceCommands.VIDEO_FINISHED.name());
        sendBroadCast(ctx, intn);
    }
    
    /**
     * ctx must be non-null, since its package name is read before sending.
     */
    private static final void sendBroadCast(Context ctx, Intent intn) {
        intn.setAction(RADIO_ACTION);
        intn.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intn);
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        
        LogUtil.log("Broadcast Received " + getClass().getName());
        // Returns early when the listener was cleared or has been collected, leaving the broadcast
        // unhandled.
        if (listener == null || listener.get() == null) {
            return;
        }
        
        // Throws if ARG_COMMAND is missing or holds a name outside DowloadServiceCommands.
        DowloadServiceCommands command = DowloadServiceCommands.valueOf(intent.getStringExtra(ARG_COMMAND));
        
        switch (command) {
            case VIDEO_FINISHED:
                listener.get().videoFinished();
                break;
            case DOWNLOAD_FINISHED:
                listener.get().downloadFinished();
                break;
            case DOWNLOAD_SERVICE_STATE: {
                // Only this command reads the "state" extra, which must be a valid
                // DownloadServiceState name.
                NewDownloadService.DownloadServiceState state = NewDownloadService.DownloadServiceState.valueOf(intent.getStringExtra("state"));
                listener.get().downloadServiceState(state);
            }
            default:
                break;
        }
    }
    
    public void clearListener() {
        listener = new WeakReference<DownloadServiceListenerListener>(null);
    }
    
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
