/*
 * Passes refresh, share, downloaded and left or right control events inside the app through
 * LocalBroadcastManager, so the intents never leave the process. Each static sender puts one
 * integer command code in the "command" extra of a REFRESH_ACTION intent. A receiver from
 * generateReceiver turns the code into a call on its weakly held RefreshListener. Receivers must
 * be removed through unregister, which uses the same LocalBroadcastManager they were registered
 * with.
 */
package com.meltelin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midenex.http.utils.LogUtil;

import java.lang.ref.WeakReference;

public class RefreshReceiver extends BroadcastReceiver {

    /**
     * Command codes sent in the "command" extra; each must be distinct, because onReceive switches
     * on the value alone.
     */
    private static final int REFRESH_COMMAND = 0;
    private static final int LEFT_COMMAND = 1;
    private static final int RIGHT_COMMAND = 2;
    private static final int TASK_DOWNLOADED = 3;
    private static final int TASK_SHARE = 4;

    public static final String REFRESH_ACTION = "com.midenex.meltelin.refresh";

    private WeakReference<RefreshListener> listener;

    private RefreshReceiver(RefreshListener lis) {
        listener = new WeakReference<RefreshListener>(lis);
    }

    public static final RefreshReceiver generateReceiver(Context ctx, int priority, RefreshListener lis) {
        RefreshReceiver rec = new RefreshReceiver(lis);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(priority);
        filter.addAction(REFRESH_ACTION);

        // Registered with the local manager rather than the context, so only broadcasts sent
        // through the local manager reach it.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(rec, filter);

        return rec;

    }

    public static final void sendRefreshBroadCast(Context ctx) {
        Intent intn = new Intent();
        intn.setAction(REFRESH_ACTION);
        intn.putExtra("command", REFRESH_COMMAND);

        // Local broadcasts need no package restriction, as they are delivered only within this
        // process.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intn);
    }

    public static final void sendShareBroadCast(Context ctx) {
        Intent intn = new Intent();
        intn.setAction(REFRESH_ACTION);
        intn.putExtra("command", TASK_SHARE);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intn);
    }

    public static final void sendTaskDownloadedBroadCast(Context ctx) {
        Intent intn = new Intent();
        intn.setAction(REFRESH_ACTION);
        intn.putExtra("command", TASK_DOWNLOADED);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intn);
    }

    public static final void sendLeftBroadCast(Context ctx) {
        Intent intn = new Intent();
        intn.setAction(REFRESH_ACTION);
        intn.putExtra("command", LEFT_COMMAND);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intn);
    }

    public static final void sendRightBroadCast(Context ctx) {
        Intent intn = new Intent();
        intn.setAction(REFRESH_ACTION);
        intn.putExtra("command", RIGHT_COMMAND);

        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intn);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        LogUtil.log("Broadcast Received " + getClass().getName());
        if (listener == null || listener.get() == null) {
            return;
        }

        // A missing extra reads as -1, which matches no case and is ignored, as is any other
        // unknown code.
        int command = intent.getIntExtra("command", -1);

        switch (command) {
            case REFRESH_COMMAND:
                listener.get().refresh();
                break;
            case LEFT_COMMAND:
                listener.get().leftControlPressed();
                break;
            case RIGHT_COMMAND:
                listener.get().rightControlPressed();
                break;
            case TASK_DOWNLOADED:
                listener.get().taskDownloaded();
                break;
            case TASK_SHARE:
                listener.get().taskShare();
                break;
            default:
                break;
        }

    }

    public void clearListener() {
        // The receiver stays registered; later broadcasts find no listener and return early.
        listener = new WeakReference<RefreshListener>(null);
    }

    public void unregister(Context context) {
        // Must match generateReceiver: a receiver registered locally is not known to
        // Context.unregisterReceiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
