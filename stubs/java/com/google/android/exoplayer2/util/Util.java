/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.util.Util: only getUserAgent, built from the
   app name, the app's version name and the Android release. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {
    private Util() {}

    public static String getUserAgent(Context context, String applicationName) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Lacks the library's trailing ExoPlayerLib version.
        return applicationName + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
