/*
 * Reports whether the mobile or the Wi-Fi network is connected, checking mobile first and trying
 * Wi-Fi only when mobile is not connected.
 */
package com.midenex.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isInternetConnection(Context ctx) {

        boolean connected = false;
        if (connected == false) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing NetworkInfo counts as not connected. Network types other than these two
            // are never consulted, so they yield false.
            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.isConnected()) {
                connected = true;
            }
        }
        if (connected == false) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }
}
