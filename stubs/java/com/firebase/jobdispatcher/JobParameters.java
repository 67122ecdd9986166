/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.JobParameters (library not served):
   what a running job is told: its tag and the extras it was scheduled with. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    Bundle getExtras();
}
