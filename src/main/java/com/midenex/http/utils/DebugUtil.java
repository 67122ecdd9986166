package com.midenex.http.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Holds the app's debuggable flag; isDebug() is false until init has run.
 */
public class DebugUtil {
    private static boolean debug;

    private DebugUtil() {
    }

    public static void init(Context context) {
        // Reads the installed app's debuggable flag; any Context of the app gives the same result.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }
}
