/*
 * Schedules HttpRequest objects from three priority queues and runs them on one background thread,
 * with a cap on how many are in flight at once. Callers enqueue through addHttpRequest, which asks
 * HttpWatchDog for permission and then wakes the thread. On each pass the thread drains the high
 * queue, then the normal queue, then the low queue, calling execute on each request and counting
 * it as in flight. Requests report back through the IHttpRequestManager callbacks here:
 * post-execute lowers the count and may wake the thread, and every callback is re-posted to the
 * main looper for the request's own status receiver. Nothing is dispatched until startSync has
 * run, and stopSync ends the loop after its current pass.
 */
package com.meltelin.WebHttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.WebHttp.WatchDog.HttpWatchDog;
import com.midenex.utils.ToolsUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HttpRequestQueue implements IHttpRequestManager
{
    private static final String CLASS_TAG = HttpRequestQueue.class.getSimpleName();

    /**
     * Upper bound on requests in flight, derived from the core count. For example, 4 cores give 4
     * * 2 + 1 = 9. Normal requests may fill the count only up to 8 and low requests only up to 7,
     * which leaves headroom for higher priorities.
     */
    public static  int MAX_CONCURRENT_REQUEST_SUPPORTED = Runtime.getRuntime().availableProcessors() * 2 + 1;
    /**
     * Error code given to a status receiver when the watchdog refuses a request; it matches HTTP
     * 429.
     */
    public static int QUEUE_OVERFLOW_ERROR_CODE = 429;
    /**
     * The sync thread waits at most one minute between passes while online, and half of that,
     * 30000 ms, while offline.
     */
    public static  int MILLI_SECONDS_FOR_A_MINUTE = 60000;
    public static  int MILLI_SECONDS_FOR_A_HOUR = 60 * MILLI_SECONDS_FOR_A_MINUTE;

    /**
     * Created eagerly; with the constructor private, getInstance is the only way to reach it.
     */
    private static HttpRequestQueue ourInstance = new HttpRequestQueue();

    /**
     * Monitor used only for the sleep and wake handshake in lockSyncThread and unlockSyncThread.
     * The in-flight count is guarded by the instance lock instead.
     */
    private final Object threadLockObj = new Object();

    /**
     * Stored by a startSync call that starts the thread, and used only for error reports.
     */
    private Context context = null;
    private Thread syncThread = null;

    /**
     * Loop condition of the sync thread; startSync sets it and stopSync clears it.
     */
    private boolean isThreadRunning = false;
    /**
     * Set just before the thread waits, so callers can skip a wake-up that would do nothing.
     */
    private boolean isThreadInSleepMode = false;
    /**
     * Records a wake-up that arrived while the thread was not waiting. The next lockSyncThread
     * then returns at once instead of sleeping through new work.
     */
    private boolean isWakeUpPending = false;

    /**
     * Last known connectivity. The thread dispatches only while this is true and otherwise
     * re-checks every 30 seconds.
     */
    private boolean isNetworkAvailable = false;

    /**
     * Requests handed to execute whose post-execute callback has not come back yet.
     */
    private int concurrentRequestCount = 0;


    /**
     * Concurrent queues, so enqueuing threads and the sync thread can add and remove without extra
     * locking.
     */
    private Queue<HttpRequest> highPriorityQueue = null;
    private Queue<HttpRequest> normalPriorityQueue = null;
    private Queue<HttpRequest> lowPriorityQueue = null;

    /**
     * Creates the three empty queues.
     */
    private HttpRequestQueue()
    {
        highPriorityQueue = new ConcurrentLinkedQueue<>();

        if (normalPriorityQueue == null)
        {
            normalPriorityQueue = new ConcurrentLinkedQueue<>();
        }

        if (lowPriorityQueue == null)
        {
            lowPriorityQueue = new ConcurrentLinkedQueue<>();
        }
    }


    public static HttpRequestQueue getInstance()
    {
        return ourInstance;
    }


    /**
     * Every call starts the watchdog and refreshes the network flag. The context is stored and the
     * thread started only when no sync is running, which means the first call or the first call
     * after stopSync.
     */
    public void startSync(Context context)
    {
        HttpWatchDog.getInstance().start(context);

        isNetworkAvailable =  ToolsUtil.isNetworkAvailable(context);

        // A running thread reads the refreshed network flag on its next pass, so nothing more is
        // needed here.
        if(isThreadRunning)
        {
            return;
        }

        this.context = context;
        isThreadRunning = true;
        startSyncThread();
    }

    /**
     * Clears the loop flag and wakes a sleeping thread, so it sees the flag and exits instead of
     * waiting out its timeout.
     */
    public void  stopSync()
    {
        isThreadRunning = false;

        if(isThreadInSleepMode)
        {
            unlockSyncThread();
        }
    }


    /**
     * Drops every queued request but leaves executing ones alone. It returns true only when none
     * are in flight at the moment of the check.
     */
    public boolean resetSync()
    {
        highPriorityQueue.clear();
        normalPriorityQueue.clear();
        lowPriorityQueue.clear();

        return (concurrentRequestCount == 0) ? true : false;
    }

    public boolean isNetworkAvailable()
    {
        return isNetworkAvailable;
    }

    /**
     * Only the change from offline to online wakes the thread, so queued work starts without
     * waiting for the 30-second offline poll. Other changes just store the flag, and errors are
     * reported rather than thrown.
     */
    public void setNetworkAvailable(boolean isNetworkAvailable)
    {
        try
        {
            if(!this.isNetworkAvailable && isNetworkAvailable)
            {
                // from no network to network available state
                this.isNetworkAvailable = isNetworkAvailable;

                if(isThreadInSleepMode)
                {
                    unlockSyncThread();
                }
            }
            else
            {
                this.isNetworkAvailable = isNetworkAvailable;
            }

        } catch (final Exception e)
        {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::setNetworkAvailable : " + isNetworkAvailable, e, context);
        }
    }


    /**
     * A request already in the queue of the chosen priority is ignored; otherwise the watchdog
     * decides. A refused request fails with 429 directly on the calling thread, not through the
     * main looper. The check looks at one queue only, so the same request can sit in two different
     * priority queues.
     */
    public void addHttpRequest(final HttpRequest request, com.meltelin.WebHttp.HttpRequest.Priority priority)
    {
        switch (priority)
        {
            case HIGH:
                if (highPriorityQueue.contains(request) == false)
                {
                    // only add into queue if the watchdog permits it
                    if (HttpWatchDog.getInstance().report(request) == true)
                    {
                        highPriorityQueue.add(request);
                    }
                    else
                    {
                        final IHttpRequestStatusReceiver httpRequestStatusReceiver = request.getHttpRequestStatusReceiver();
                        if (httpRequestStatusReceiver != null)
                        {
                            httpRequestStatusReceiver.onRequestFailure(request, QUEUE_OVERFLOW_ERROR_CODE, "Too Many Requests");
                        }
                    }
                }
                break;

            case NORMAL:

                if (normalPriorityQueue.contains(request) == false)
                {
                    if (HttpWatchDog.getInstance().report(request) == true)
                    {
                        normalPriorityQueue.add(request);
                    }
                    else
                    {
                        final IHttpRequestStatusReceiver httpRequestStatusReceiver = request.getHttpRequestStatusReceiver();
                        if (httpRequestStatusReceiver != null)
                        {
                            httpRequestStatusReceiver.onRequestFailure(request, QUEUE_OVERFLOW_ERROR_CODE, "Too Many Requests");
                        }
                    }
                }
                break;

            case LOW:

                if (lowPriorityQueue.contains(request) == false)
                {
                    if (HttpWatchDog.getInstance().report(request) == true)
                    {
                        lowPriorityQueue.add(request);
                    }
                    else
                    {
                        final IHttpRequestStatusReceiver httpRequestStatusReceiver = request.getHttpRequestStatusReceiver();
                        if (httpRequestStatusReceiver != null)
                        {
                            httpRequestStatusReceiver.onRequestFailure(request, QUEUE_OVERFLOW_ERROR_CODE, "Too Many Requests");
                        }
                    }
                }
                break;

            default:
                break;
        }

        // Wakes the thread after every call, even when nothing was added, so a new request is
        // dispatched without waiting for the timeout.
        unlockSyncThread();
    }


    /**
     * A new thread object is created when none exists or when the previous one has exited
     * after stopSync.
     */
    private void startSyncThread()
    {
        try
        {
            isThreadRunning = true;

            // A thread that is still alive is reused. It keeps looping because isThreadRunning has
            // just been set back to true.
            if (syncThread == null || !syncThread.isAlive())
            {
                syncThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        syncThreadProcedure();
                    }
                });

                syncThread.start();
            }

        } catch (final Exception e)
        {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::startSyncThread ", e, context);
        }
    }


    private void syncThreadProcedure()
    {
        // Each pass first dispatches as much as the cap allows, then sleeps. A wake-up ends the
        // sleep early, and so does the timeout.
        while (isThreadRunning)
        {
            try
            {
                System.gc();

                // check network availability
                if (isNetworkAvailable == true)
                {
                    // schedule request in one go -- start call with highest priority
                    while (concurrentRequestCount < MAX_CONCURRENT_REQUEST_SUPPORTED && !highPriorityQueue.isEmpty())
                    {
                        HttpRequest request = highPriorityQueue.remove();

                        request.setHttpRequestManager(this);
                        request.execute();
                        // The count rises after execute and falls in onRequestPostExecute, so it
                        // tracks requests started but not yet finished.
                        incrementRequestProcessCount();
                    }


                    // Normal requests stop one slot short of the cap and low requests two short.
                    // For example, with a cap of 9 and 8 in flight, a high request can start, the
                    // normal loop stops at 8 < 8, and the low loop stops at 8 < 7.
                    while (concurrentRequestCount < MAX_CONCURRENT_REQUEST_SUPPORTED - 1 && !normalPriorityQueue.isEmpty())
                    {
                        HttpRequest request = normalPriorityQueue.remove();

                        request.setHttpRequestManager(this);
                        request.execute();
                        incrementRequestProcessCount();
                    }


                    while (concurrentRequestCount < MAX_CONCURRENT_REQUEST_SUPPORTED - 2 && !lowPriorityQueue.isEmpty())
                    {
                        HttpRequest request = lowPriorityQueue.remove();

                        request.setHttpRequestManager(this);
                        request.execute();
                        incrementRequestProcessCount();
                    }


                    // Sleeps for up to one minute. A finished request or a new addition cuts the
                    // wait short.
                    lockSyncThread(MILLI_SECONDS_FOR_A_MINUTE);
                }

                else
                {
                    // While offline, waits up to 30000 ms and then loops again. Going online
                    // through setNetworkAvailable ends the wait early.
                    lockSyncThread(MILLI_SECONDS_FOR_A_MINUTE / 2);
                }

            } catch (final Exception e)
            {
                // Errors are reported and the loop goes on to its next pass.
                DiagnosisManager.ReportError(getClass().getSimpleName() + "::syncThreadProcedure", e, context);
            }
        }
    }


    private void incrementRequestProcessCount()
    {
        // Shares the instance lock with decrementRequestProcessCount, since completions arrive
        // from other threads.
        synchronized (this)
        {
            concurrentRequestCount++;
        }
    }

    private void decrementRequestProcessCount()
    {
        synchronized (this)
        {
            concurrentRequestCount--;

            // Wakes the thread only if it is asleep and online, so a freed slot is refilled at
            // once.
            if (isThreadInSleepMode && isNetworkAvailable)
            {
                // check if thread needs to be unlocked
                unlockSyncThread();
            }
        }
    }


    /**
     * A pending wake-up is used up without sleeping; otherwise the thread waits on threadLockObj
     * for up to the given time. In both cases the pending flag is cleared afterwards, so one
     * wake-up ends at most one sleep.
     */
    private void lockSyncThread(long milliseconds)
    {
        synchronized (threadLockObj)
        {
            try
            {
                if (!isWakeUpPending)
                {
                    isThreadInSleepMode = true;
                    threadLockObj.wait(milliseconds);
                }
                isWakeUpPending = false;

            } catch (final InterruptedException e)
            {
                DiagnosisManager.ReportError(getClass().getSimpleName() + "::lockSyncThread", e, context);
            }
        }
    }


    private void unlockSyncThread()
    {
        synchronized (threadLockObj)
        {
            isThreadInSleepMode = false;
            // The pending flag is set before notify, so a wake-up sent while the thread is busy
            // between passes still cuts its next sleep short.
            isWakeUpPending = true;
            threadLockObj.notify();
        }
    }


    /**
     * Each callback re-posts to the main looper, so the status receiver runs on the UI thread
     * whichever thread made the call.
     */
    @Override
    public void onRequestPreExecute(final HttpRequest httpRequest)
    {

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The receiver is read when the posted task runs, not when it was posted.
                IHttpRequestStatusReceiver httpRequestStatusReceiver = httpRequest.getHttpRequestStatusReceiver();

                if (httpRequestStatusReceiver != null)
                {
                    httpRequestStatusReceiver.onRequestPreExecute(httpRequest);
                }
            }
        });
    }

    @Override
    public void onRequestPostExecute(final HttpRequest httpRequest)
    {
        // The count is lowered before posting, so the sync thread can refill the slot without
        // waiting for the main looper.
        decrementRequestProcessCount();

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                IHttpRequestStatusReceiver httpRequestStatusReceiver = httpRequest.getHttpRequestStatusReceiver();

                if (httpRequestStatusReceiver != null)
                {
                    httpRequestStatusReceiver.onRequestPostExecute(httpRequest);
                }
            }
        });
    }

    @Override
    public void onRequestSuccess(final HttpRequest httpRequest)
    {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                IHttpRequestStatusReceiver httpRequestStatusReceiver = httpRequest.getHttpRequestStatusReceiver();

                if (httpRequestStatusReceiver != null)
                {
                    httpRequestStatusReceiver.onRequestSuccess(httpRequest);
                }
            }
        });
    }

    @Override
    public void onRequestFailure(final HttpRequest httpRequest, final int errorCode, final String errorMsg)
    {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                IHttpRequestStatusReceiver httpRequestStatusReceiver = httpRequest.getHttpRequestStatusReceiver();

                if (httpRequestStatusReceiver != null)
                {
                    httpRequestStatusReceiver.onRequestFailure(httpRequest, errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void onRequestProgressUpdate(final HttpRequest httpRequest, final int currentProgress)
    {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                IHttpRequestStatusReceiver httpRequestStatusReceiver = httpRequest.getHttpRequestStatusReceiver();

                if (httpRequestStatusReceiver != null)
                {
                    httpRequestStatusReceiver.onRequestProgressUpdate(httpRequest, currentProgress);

                }
            }
        });
    }
}
