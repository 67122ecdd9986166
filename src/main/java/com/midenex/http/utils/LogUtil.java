/*
 * Debug logging helpers: every method does nothing unless DebugUtil.isDebug() is true, and one of
 * them installs the crash handler that writes under external storage.
 */
package com.midenex.http.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

public class LogUtil {
    static int maxLogSize=1000;
    private LogUtil() {
    }

    public static void registerDefaultExceptionhandler(Context context) {
        if (DebugUtil.isDebug()) {
            // The handler captures the current default in its constructor, which runs before this
            // call installs it, so the chain is kept.
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Environment.getExternalStorageDirectory().getPath(), InfoVersionUtil.getVersionFingerPrint(context)));
        }
    }

    public static void log(String message) {
        if (DebugUtil.isDebug()) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            StackTraceElement traceElement = stackTrace[stackTrace.length - 1];
            Log.d(traceElement.getMethodName(), message);
        }
    }

    public static void log(String tag, String message) {
        if (DebugUtil.isDebug()) {
            // Splits the message into chunks of maxLogSize. For 2500 characters that gives
            // 2500/1000+1 = 3 calls covering 0-1000, 1000-2000 and 2000-2500. An exact multiple
            // such as 2000 logs a final empty chunk.
            for (int i = 0; i < (message.length() / maxLogSize) +1; i++) {
                int start = i * maxLogSize;
                int end = (i + 1) * maxLogSize;
                end = end > message.length() ? message.length() : end;
                Log.d(tag, message.substring(start, end));
            }

        }
    }


}
