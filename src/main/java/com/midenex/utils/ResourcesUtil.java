package com.midenex.utils;

import android.content.Context;

import com.meltelin.BTUtils;
import com.meltelin.R;

/**
 * Gives static access to app resources once init has been called with a Context (App does so on
 * start-up).
 */
public class ResourcesUtil {
    private static Context context;

    private ResourcesUtil() {
    }

    public static void init(Context context) {
        // The application context is kept so that no Activity is held through this field.
        ResourcesUtil.context = context.getApplicationContext();
    }

    /**
     * The string resource base_url. Paths such as "/service/..." are appended to it, so it should not
     * end with a slash.
     */
    public static String getBaseUrl() {
        // Before init the context is null, and this throws NullPointerException.
        return context.getString(R.string.base_url);
    }

    /**
     * The app's version name.
     */
    public static String getVersion(Context context) {
        // Uses the given context rather than the stored one, so it works before init.
        return BTUtils.getVersionName(context);
    }
}
