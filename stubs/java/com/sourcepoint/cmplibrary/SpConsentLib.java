/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.SpConsentLib (library not served), the
   ads-consent service. The stand-in asks no server and shows no message: loadMessage() answers, posted on the main
   Looper, as a "nothing to show" flow does: client.onConsentReady(empty SPConsents), then client.onSpFinished(same).
   showView/removeView put a message view on / take it off the activity's content view. dispose() releases the
   activity and client; later loadMessage calls and pending answers do nothing.
   Test hooks: getLoadCountForTest(), isDisposedForTest(). */
package com.sourcepoint.cmplibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SpConfig;

public final class SpConsentLib {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Activity activity;
    private SpClient client;
    private int loadCount;

    public SpConsentLib(SpConfig config, Activity activity, SpClient client) {
        this.activity = activity;
        this.client = client;
    }

    public void loadMessage() {
        if (client == null) return;
        loadCount++;
        main.post(() -> {
            SpClient c = client;
            if (c == null) return;
            SPConsents consents = new SPConsents();
            c.onConsentReady(consents);
            if (client != null) client.onSpFinished(consents);
        });
    }

    public void showView(View view) {
        if (activity == null || view.getParent() != null) return;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    }

    public void removeView(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void dispose() {
        main.removeCallbacksAndMessages(null);
        activity = null;
        client = null;
    }

    public int getLoadCountForTest() { return loadCount; }

    public boolean isDisposedForTest() { return client == null; }
}
