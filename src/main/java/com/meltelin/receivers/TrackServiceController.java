/*
 * Lets parts of this app send a state request by broadcast to whichever listener registered a
 * receiver. requestState sends an intent whose ARG_COMMAND extra holds REQUEST_STATE, with
 * DOWNLOAD_ACTION as the action and delivery limited to this package. A receiver from
 * generateReceiver decodes the name and calls its weakly held listener's requestState.
 */
package com.meltelin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.midenex.http.utils.LogUtil;

import java.lang.ref.WeakReference;

public class TrackServiceController extends BroadcastReceiver {
    
    public static final String DOWNLOAD_ACTION = "com.meltelin.service.track.controler";
    
    private static final String ARG_COMMAND = "ARG_COMMAND";
    
    private WeakReference<TrackServiceControllerListener> listener;
    
    public enum RadioMessangerCommands {
        REQUEST_STATE
    }
    
    private TrackServiceController(TrackServiceControllerListener lis) {
        listener = new WeakReference<TrackServiceControllerListener>(lis);
    }
    
    public static final TrackServiceController generateReceiver(Context ctx, int priority, TrackServiceControllerListener lis) {
        
        TrackServiceController rec = new TrackServiceController(lis);
        
        IntentFilter filter = new IntentFilter();
        filter.setPriority(priority);
        filter.addAction(DOWNLOAD_ACTION);
        // Not exported, so only this app can deliver to it; the caller must later call unregister
        // with the same context.
        ContextCompat.registerReceiver(ctx, rec, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        return rec;
        
    }
    
    public static final void requestState(Context ctx) {
        Intent intn = new Intent();
        intn.putExtra(ARG_COMMAND, RadioMessangerCommands.REQUEST_STATE.name());
        sendBroadCast(ctx, intn);
    }
    
    /**
     * ctx must be non-null, since its package name restricts delivery to this app.
     */
    private static final void sendBroadCast(Context ctx, Intent intn) {
        intn.setAction(DOWNLOAD_ACTION);
        intn.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intn);
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        LogUtil.log("Broadcast Received " + getClass().getName());
        if (listener == null || listener.get() == null) {
            return;
        }
        
        // Throws if the extra is missing or is not a RadioMessangerCommands name.
        RadioMessangerCommands command = RadioMessangerCommands.valueOf(intent.getStringExtra(ARG_COMMAND));
        
        switch (command) {
            case REQUEST_STATE:
                listener.get().requestState();
                break;
            default:
                break;
        }
        
    }
    
    public void clearListener() {
        // Stops dispatch without unregistering; onReceive then returns at the listener check.
        listener = new WeakReference<TrackServiceControllerListener>(null);
    }
    
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
