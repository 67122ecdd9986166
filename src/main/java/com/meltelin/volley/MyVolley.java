package com.meltelin.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue and the image loader on top of it. init must run
 * first (App.initSevices does it); images are cached as files by BitmapLruCache.
 */
public class MyVolley {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    /**
     * Only static members; no instances.
     */
    private MyVolley() {
    }

    public static void init(Context context) {
        // Each call builds a new queue and loader. getImageLoader returns null before the first
        // call.
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(context));
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
