// Stand-in for the Google Analytics tracker, written from the app's calls (App.getDefaultTracker,
// Utility.sendEventToAnalytics / sendScreenToAnalytics). Nothing goes over the network: every hit
// passed to send() is kept, in order, in a list that tests read through getSentHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    /**
     * The screen name is kept and added to every hit sent afterwards, under "screenName".
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        if (screenName != null) {
            // The real tracker stores the screen name under "&cd" instead.
            copy.put("screenName", screenName);
        }
        sentHits.add(copy);
    }

    /**
     * Test hook: the hits sent so far, oldest first (maps built by HitBuilders).
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
