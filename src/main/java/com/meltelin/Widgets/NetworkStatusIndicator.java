/*
 * Shows a text bar that reports connectivity. While the view is attached to a window, it listens
 * for connectivity broadcasts and checks Utility.isNetworkAvailable on each one. When offline, the
 * bar becomes visible with the offline colour and text. When online, it turns the theme colour,
 * shows "Connected", and hides itself two seconds later if still online. An optional listener, set
 * through the setter, is told of each change before the bar is updated, and any exception during
 * handling is passed to DiagnosisManager.
 */
package com.meltelin.Widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;

public class NetworkStatusIndicator extends AppCompatTextView {

    /**
     * One receiver instance is created per view and reused for every attach and detach cycle, so
     * registering and unregistering always refer to the same object.
     */
    private NetworkChangeReceiver networkBroadcastReceiver = new NetworkChangeReceiver();
    /**
     * May be null; both branches in onReceive check it before calling, so having no listener
     * simply skips the notification.
     */
    NetworkConnectivityStatusListner networkConnectivityStatusListner;

    public NetworkStatusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered each time the view is attached, so events come in only while
        // it is attached.
        getContext().registerReceiver(networkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so the context no longer holds this view
        // once it is detached.
        getContext().unregisterReceiver(networkBroadcastReceiver);

    }

    /**
     * This class is used as a Broadcast Receiver that checks for Connectivity changes
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            try {
                // Guards against a null intent or action before the action string is compared.
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        if (Utility.isNetworkAvailable(context)) {
                            if (networkConnectivityStatusListner != null) {
                                networkConnectivityStatusListner.networkAvailable();
                            }
                            // This branch does not change visibility, so a bar that is already
                            // hidden stays hidden and only its colour and text change.
                            setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                            setText("Connected");
                            // Hides the bar 2000 ms after it shows "Connected", unless the network
                            // has dropped again by then.
                            postDelayed(new Runnable() {
                                public void run() {
                                    // Availability is checked again with the current context when
                                    // the runnable runs, not with the context that came with the
                                    // broadcast.
                                    if (Utility.isNetworkAvailable(getContext())) setVisibility(GONE);
                                }
                            }, 2000);
                        } else {
                            if (networkConnectivityStatusListner != null) {
                                networkConnectivityStatusListner.networkNotAvailable();
                            }
                            // Forces the bar back into view, because the online branch may have
                            // set it to GONE earlier.
                            setVisibility(VISIBLE);
                            setBackgroundColor(getResources().getColor(R.color.offline_message_bg_colour));
                            setText("You are offline");

                        }
                    }
                }
            } catch (Exception ex) {
                // Inside the inner class, this.getClass() is NetworkChangeReceiver, so that name
                // prefixes the reported tag, and the outer view's context is used for the prompt.
                DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::NetworkChangeBroadcastReciver ", ex, NetworkStatusIndicator.this.getContext());
            }
        }
    }

    public NetworkConnectivityStatusListner getNetworkConnectivityStatusListner() {
        return networkConnectivityStatusListner;
    }

    public void setNetworkConnectivityStatusListner(NetworkConnectivityStatusListner networkConnectivityStatusListner) {
        this.networkConnectivityStatusListner = networkConnectivityStatusListner;
    }

    /**
     * Callers implement this to react to connectivity changes; only one listener is held at a
     * time.
     */
    public interface NetworkConnectivityStatusListner {
        void networkAvailable();

        void networkNotAvailable();
    }

}
