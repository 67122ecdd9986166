/*
 * Serves as the process-wide application object and sets up the app's third-party SDKs and
 * in-house services when the app is created. onAppCreated runs in this order: Flurry, Intercom,
 * the local services, the Google and Firebase analytics instances, Crashlytics, OneSignal, and
 * finally the request-threshold receiver. The whole sequence sits in one try, so an exception at
 * any step skips every later step and is only printed. initSevices has its own catch, which
 * reports through DiagnosisManager, so a service failure does not stop the steps after it. The
 * static analytics fields are filled here and read lazily by the two getter methods.
 */
package com.meltelin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDex;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.receivers.AlarmReminderBroadcastReceiver;
import com.meltelin.receivers.NetworkChangeReceiver;
import com.meltelin.service.TrackService;
import com.meltelin.volley.MyVolley;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.utils.DebugUtil;
import com.midenex.http.utils.LogUtil;
import com.midenex.utils.ApplicationContextProvider;
import com.midenex.utils.ResourcesUtil;

import io.intercom.android.sdk.Intercom;

public class App extends ApplicationContextProvider {

    /**
     * Receiver for the request threshold broadcasts.
     */
    private final HttpWatchDogReceiver watchDogReceiver = new HttpWatchDogReceiver();

   private final AlarmReminderBroadcastReceiver broadcastReceiver = new AlarmReminderBroadcastReceiver();

    /**
     * The cast assumes the instance held by ApplicationContextProvider is this App.
     */
    public static App getInstance() {
        return (App) ApplicationContextProvider.getInstance();
    }

    /*
    Tracker class used to measure app analytics.
     */
    private static GoogleAnalytics sAnalytics;
    /**
     * Built lazily, only on the first call to getDefaultTracker.
     */
    private static Tracker sTracker;
    private static FirebaseAnalytics sFirebaseAnalytics;


    @Override
    protected void onAppCreated() {
        try {
            initFlurry();
            initIntercomStack();
            // The services must be up before the receivers and SDKs that follow use them; failures
            // inside are reported rather than rethrown, so the analytics setup below still runs.
            initSevices();
            sAnalytics = GoogleAnalytics.getInstance(this);
            sFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            OneSignal.initWithContext(this);
            OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
            registerWatchDogReceiver();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onTerminate() {
        // Stop the request queue so its thread can end
        HttpRequestQueue.getInstance().stopSync();
        super.onTerminate();
    }

    @Override
    public void registerOnProvideAssistDataListener(Application.OnProvideAssistDataListener callback) {
        super.registerOnProvideAssistDataListener(callback);
    }

    private void initIntercomStack() {

        Intercom.initialize(this, Constants.INTERCOM.INTERCOM_APPLICATION_KEY, Constants.INTERCOM.INTERCOM_APP_ID);
    }

    /**
     * getBaseContext is only valid after super.attachBaseContext has set it, so MultiDex is
     * installed after that call. Installing here, before onCreate, lets classes from the secondary
     * dex files load for the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(getBaseContext());
    }

    /**
     * Flurry logging is off, and the API key comes from a string resource.
     */
    private void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, getResources().getString(R.string.flurry_key));
    }

    /**
     * Kills this process by its own pid, then calls System.exit with the given code.
     */
    public void exit(int code) {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(code);
    }

    /**
     * Gets the default {@link com.google.android.gms.analytics.Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // synchronized makes concurrent first calls build a single tracker. This relies on
        // onAppCreated having already set sAnalytics.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }


    /**
     * Falls back to fetching the instance if onAppCreated did not set it.
     */
    public FirebaseAnalytics getsFirebaseAnalytics() {
        if (sFirebaseAnalytics == null) {
            sFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return sFirebaseAnalytics;
    }

    // Start the services of all the utils from here only.
    private void initSevices() {
        //Start the HttpRequest Queue
        try {

            // Started with this context; onTerminate stops the same queue.
            HttpRequestQueue.getInstance().startSync(this);
            //Init the Volley req queue
            MyVolley.init(this);
            //init the debug
            DebugUtil.init(this);
            ResourcesUtil.init(this);

            LogUtil.registerDefaultExceptionhandler(this);

            // The database utility is initialised before it is opened.
            DBUtilExecuter.init(this);
            DBUtilExecuter.open(this);

            // init track and position updater service
            TrackService.startService();
            // Since API 24 the manifest filter no longer delivers this broadcast, so the receiver
            // is registered here too.
            registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception exception) {
            // On failure the user is shown the normal initialisation error string through the
            // prompt_production_user action.
            DiagnosisManager.ReportError("Exception initializing services",
                exception, DiagnosisManager.Action.prompt_production_user, null,
                this.getResources().getString(R.string.app_init_exception_normal), this);
        }
    }

    //Register the Broadcast receiver to the specific broadcast.
    private void registerWatchDogReceiver() {
        // These are the two action names HttpWatchDogReceiver compares against.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExceedRequestThreshold");
        filter.addAction("ResetThreshold");
        registerReceiver(watchDogReceiver, filter);
    }

    /**
     * Receiver for the request threshold broadcasts; it currently takes no action.
     */
    public static final class HttpWatchDogReceiver extends BroadcastReceiver {
        //the receiver handler
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The action can be null, so the emptiness check guards the case-insensitive
            // comparisons.
            String action = intent.getAction();
            if (!Utility.isEmpty(action)) {
                if (action.equalsIgnoreCase("ExceedRequestThreshold")) {
                } else if (action.equalsIgnoreCase("ResetThreshold")) {

                }
            }
        }
    }
}
