/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.RetryStrategy (library not served):
   the back-off of a rescheduled job, handed to JobInfo.Builder.setBackoffCriteria. */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    /** Exponential back-off starting at 30 seconds. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(true, 30);

    final boolean exponential;
    final int initialBackoffSeconds;

    private RetryStrategy(boolean exponential, int initialBackoffSeconds) {
        this.exponential = exponential;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
