package com.midenex.utils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServiceUtils{
	 private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static final boolean checkPlayServices(Activity target) {
    	GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int resultCode = gaa.isGooglePlayServicesAvailable(target);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (gaa.isUserResolvableError(resultCode)) {
            	gaa.getErrorDialog(target,resultCode,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }
}
