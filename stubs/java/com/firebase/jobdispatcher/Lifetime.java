/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.Lifetime (library not served):
   the only lifetime the app uses; such a job is not persisted across reboots (JobInfo not persisted). */
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;

    private Lifetime() {}
}
