// Stand-in for the Google Analytics (Play services) entry point, written from the app's calls
// (App.onAppCreated, App.getDefaultTracker). The served library breaks against current Play
// services; this one sends nothing and only hands out trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The configuration resource (R.xml.global_tracker in the app) is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
