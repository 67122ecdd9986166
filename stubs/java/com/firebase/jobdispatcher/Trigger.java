/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.Trigger (library not served): when a
   job may run. executionWindow(start, end) in seconds becomes JobInfo minimum latency and override deadline. */
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStartSeconds;
    final int windowEndSeconds;

    private Trigger(int windowStartSeconds, int windowEndSeconds) {
        this.windowStartSeconds = windowStartSeconds;
        this.windowEndSeconds = windowEndSeconds;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) throw new IllegalArgumentException("bad execution window");
        return new Trigger(windowStart, windowEnd);
    }
}
