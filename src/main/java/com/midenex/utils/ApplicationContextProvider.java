/*
 * Base Application that stores the running instance in a static field, so code without a Context
 * can reach the application context after onCreate.
 */
package com.midenex.utils;

import android.app.Application;
import android.content.Context;

public abstract class ApplicationContextProvider extends Application {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        if (getInstance() != null){
            return getInstance().getApplicationContext();
        }
        throw new RuntimeException("Application is not initialized");

    }
    @Override
    public final void onCreate() {
        super.onCreate();
        // Set before onAppCreated runs, so subclasses can already use getContext there. Before
        // onCreate, getContext throws.
        instance = this;

        onAppCreated();
    }

    protected abstract void onAppCreated();
}
