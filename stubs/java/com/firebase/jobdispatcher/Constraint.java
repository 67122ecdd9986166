/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.Constraint (library not served):
   the job conditions the app sets; GooglePlayDriver turns them into android.app.job.JobInfo requirements. */
package com.firebase.jobdispatcher;

public final class Constraint {
    /** Run only with a network connection (JobInfo.NETWORK_TYPE_ANY). */
    public static final int ON_ANY_NETWORK = 1 << 1;
    /** Run only while charging (JobInfo requiresCharging). */
    public static final int DEVICE_CHARGING = 1 << 2;

    private Constraint() {}
}
