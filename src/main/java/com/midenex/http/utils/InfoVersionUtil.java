package com.midenex.http.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class InfoVersionUtil {
    private InfoVersionUtil() {
    }

    /**
     * Version name and code of the app, e.g. "2.17.0 (202)"; "unknown" if the package lookup fails.
     */
    public static String getVersionFingerPrint(Context context) {
        try {
            // Looks up the app's own package; flags 0 asks for no extra package details.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup is only logged, so callers always get a string.
            return "unknown";
        }
    }
}
