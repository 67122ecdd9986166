/*
 * Counts outgoing HTTP requests in a 60-second window that the first report after a reset opens.
 * Once 100 requests have been counted, report returns false and canAllowRequest returns false.
 * Per-API counts go into requestMap while under the limit and into skippedMap after it, and
 * shortApiKeys supplies the names used when those counts are logged. The request that makes the
 * count exactly 100 sends EXCEED_THRESHOLD_BROADCAST through the Context given to start. When the
 * timer fires, a window that hit the limit is logged to Crashlytics as a non-fatal exception, all
 * counters are cleared, and RESET_THRESHOLD_BROADCAST is sent.
 */
package com.meltelin.WebHttp.WatchDog;

import android.content.Context;
import android.content.Intent;

import com.meltelin.Helper.DateHelper;
import com.meltelin.WebHttp.HttpRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HttpWatchDog
{

    public static final String EXCEED_THRESHOLD_BROADCAST = "ExceedRequestThreshold";
    public static final String RESET_THRESHOLD_BROADCAST = "ResetThreshold";
    private static final int WATCH_DOG_TIMER_SECONDS = 60;
    private static final int MAX_REQUEST_THRESHOLD = 100;
    /**
     * The single instance, created lazily under the class lock in getInstance.
     */
    private static volatile HttpWatchDog ourInstance;
    /**
     * Non-null while a window is open: startTimer creates it only when it is null, and clear sets
     * it back to null so the next report opens a new window.
     */
    Timer mTimer;
    Date timerStartDate;

    private int requestCounter;
    private Map<String, Integer> requestMap;
    private Map<String, Integer> skippedMap;
    private Map<String, String> shortApiKeys;
    /**
     * Seconds from the window start to the most recent request counted at or past the limit; every
     * such request overwrites it.
     */
    double timeThresholReached;
    /**
     * Held weakly; broadcasts are skipped if start was never called or the context has been
     * collected.
     */
    private WeakReference<Context> context;

    private HttpWatchDog()
    {
        if (ourInstance != null)
        {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        requestMap = new HashMap<>();
        skippedMap = new HashMap<>();
        shortApiKeys = new HashMap<>();
    }

    public static HttpWatchDog getInstance()
    {
        synchronized (HttpWatchDog.class)
        {
            if (ourInstance == null)
            {
                ourInstance = new HttpWatchDog();
            }
        }
        return ourInstance;
    }

    public synchronized boolean canAllowRequest()
    {
        return !isThresholdReached();
    }

    public synchronized void start(Context context)
    {
        this.context = new WeakReference<>(context);
    }

    public synchronized boolean report(HttpRequest request)
    {
        // Recorded on every call, including skipped requests, so getReport can name any API seen;
        // clear does not empty this map.
        shortApiKeys.put(request.getAPIID(), request.getShortAPIID());
        startTimer();
        boolean requestReported = false;
        // The check runs before the increment: with 99 requests already counted, the 100th still
        // goes into requestMap and returns true, while the 101st goes into skippedMap and returns
        // false.
        if(isThresholdReached())
        {
            inserRecordInMap(request.getAPIID(), skippedMap);
        }
        else
        {
            inserRecordInMap(request.getAPIID(), requestMap);
            requestReported = true;
        }
        this.requestCounter++;
        if(isThresholdReached())
        {
            // Testing for equality rather than >= makes the exceed broadcast fire once per window,
            // on the request that brings the count to 100.
            if(this.requestCounter == MAX_REQUEST_THRESHOLD)
            {
                fireThreshodBroadcast();
            }
            // Example: if the limit is reached 12.5 s after the window opened, 12.5 is stored and
            // later logged as "12.5 sec".
            timeThresholReached = secondsSinceTimeStart();
        }
        return  requestReported;
    }

    private void inserRecordInMap(String apiId, Map<String, Integer> map)
    {
        if(map.containsKey(apiId))
        {
            map.put(apiId, map.get(apiId) + 1);
        }
        else
        {
            map.put(apiId, 1);
        }
    }


    private boolean isThresholdReached()
    {
        return this.requestCounter >= MAX_REQUEST_THRESHOLD;
    }

    private void fireThreshodBroadcast()
    {
        Intent localIntent = new Intent();
        localIntent.setAction(EXCEED_THRESHOLD_BROADCAST);
        if (context != null && context.get() != null)
        {
            context.get().sendBroadcast(localIntent);
        }
    }

    public synchronized void clear()
    {
        requestMap.clear();
        skippedMap.clear();
        this.requestCounter = 0;
        this.timeThresholReached = 0;
        // Dropping the reference lets the next report open a fresh 60-second window.
        mTimer = null;
    }

    private void fireWatchDogDidReset()
    {
        Intent localIntent = new Intent();
        localIntent.setAction(RESET_THRESHOLD_BROADCAST);
        if (context != null && context.get() != null)
        {
            context.get().sendBroadcast(localIntent);
        }
    }

    private synchronized void onTimerFinished()
    {
        // Captured before clear runs, because after the counter is zeroed isThresholdReached would
        // always return false.
        boolean shouldRecycleCast = isThresholdReached();
        if(shouldRecycleCast)
        {
            logException(this.timeThresholReached + " sec");
        }
        clear();
        if(shouldRecycleCast)
        {
            // Sent only for windows that hit the limit, and only after the counters are zeroed, so
            // canAllowRequest already returns true when the broadcast goes out.
            fireWatchDogDidReset();
        }
    }

    private String getReport(Map<String, Integer> reportMap)
    {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Integer> entry : reportMap.entrySet())
        {
            String key = "";
            // API ids with no short name are left out. Output looks like "a = 3,b = 1," and keeps
            // a trailing comma.
            if(shortApiKeys.containsKey(entry.getKey()))
            {
                key = shortApiKeys.get(entry.getKey());
                builder.append(key + " = " + entry.getValue()+ ",");
            }
        }
        return builder.toString();
    }

    private void logException(String seconds)
    {
        String urlReport = getReport(requestMap);
        String skippedReport = getReport(skippedMap);

        logException(seconds,
                DateHelper.getCurrentUtcDate("MMM dd, yyyy - hh:mm:ss a"),
                urlReport,
                DateHelper.getCurrentDate("MMM dd, yyyy - hh:mm:ss a zzz"),
                skippedReport);
    }

    private static void logException(String timeLimitReached,
                                     String timeUtc,
                                     String urls,
                                     String timeLocal,
                                     String skippedReport)
    {

        FirebaseCrashlytics.getInstance().setCustomKey("timeLimitReached", timeLimitReached);
        FirebaseCrashlytics.getInstance().setCustomKey("timeUtc", timeUtc);
        FirebaseCrashlytics.getInstance().setCustomKey("timeLocal", timeLocal);
        FirebaseCrashlytics.getInstance().setCustomKey("urls", urls);
        FirebaseCrashlytics.getInstance().setCustomKey("skippedUrls", skippedReport);

        // force a non-fatal crash report for which we can add custom keys for
        Exception e = new Exception("Control applied has heavy traffic noticed");
        StackTraceElement[] elements = new StackTraceElement[1];
        elements[0] = new StackTraceElement(getInstance().getClass().getSimpleName(), "logException", "HttpWatchDog.java", 100);
        e.setStackTrace(elements);
        FirebaseCrashlytics.getInstance().recordException(e);

    }

    void startTimer()
    {
        if (mTimer == null)
        {
            mTimer = new Timer();
            timerStartDate = new Date();
            // The task runs once, 60 000 ms after the window opens, on the Timer's own thread;
            // this is why onTimerFinished is synchronized with report.
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    onTimerFinished();
                }
            }, WATCH_DOG_TIMER_SECONDS * 1000);
        }
    }

    private double secondsSinceTimeStart()
    {
        if (timerStartDate != null)
        {
            Date now = new Date();
            long diff = now.getTime() - timerStartDate.getTime();
            // Converts the millisecond difference to fractional seconds; returns 0.0 when no
            // window has started.
            return (double) diff / 1000.0;
        }
        else
        {
            return 0.0;
        }
    }

}
