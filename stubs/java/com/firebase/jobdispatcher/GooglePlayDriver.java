/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.GooglePlayDriver (library not
   served). It hands each job to Android's own android.app.job.JobScheduler: a JobInfo for the ComponentName of the
   job's service class (so the manifest must declare that service with android.permission.BIND_JOB_SERVICE), job id
   = tag.hashCode(), extras = the job's extras (String/int/long/double/boolean values) plus the tag, network and
   charging constraints, execution window as minimum latency/override deadline, back-off from the RetryStrategy. */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

public final class GooglePlayDriver implements Driver {
    /** Extras key under which the job's tag travels in the JobInfo. */
    static final String TAG_KEY = "jobdispatcher.tag";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static int jobId(String tag) { return tag.hashCode(); }

    @Override
    public boolean schedule(Job job) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        int id = jobId(job.tag);
        if (!job.replaceCurrent && scheduler.getPendingJob(id) != null) return true; // keep the pending one
        PersistableBundle extras = toPersistable(job.getExtras());
        extras.putString(TAG_KEY, job.tag);
        JobInfo.Builder b = new JobInfo.Builder(id, new ComponentName(context, job.service)).setExtras(extras);
        for (int c : job.constraints) {
            if (c == Constraint.ON_ANY_NETWORK) b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            else if (c == Constraint.DEVICE_CHARGING) b.setRequiresCharging(true);
        }
        if (job.recurring) {
            // A recurring job's period is the window end, so executionWindow(60, 3600) gives
            // 3,600,000 ms, raised to JobInfo's minimum; the library also uses the window start,
            // this stub ignores it.
            long period = job.trigger == null ? 0 : job.trigger.windowEndSeconds * 1000L;
            b.setPeriodic(Math.max(period, JobInfo.getMinPeriodMillis()));
        } else if (job.trigger != null) {
            b.setMinimumLatency(job.trigger.windowStartSeconds * 1000L);
            b.setOverrideDeadline(job.trigger.windowEndSeconds * 1000L);
        } else if (job.constraints.length == 0) {
            b.setOverrideDeadline(0); // "now": JobInfo refuses a job with no condition at all
        }
        b.setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.exponential
                ? JobInfo.BACKOFF_POLICY_EXPONENTIAL : JobInfo.BACKOFF_POLICY_LINEAR);
        return scheduler.schedule(b.build()) == JobScheduler.RESULT_SUCCESS;
    }

    private static PersistableBundle toPersistable(Bundle extras) {
        PersistableBundle out = new PersistableBundle();
        for (String k : extras.keySet()) {
            Object v = extras.get(k);
            if (v instanceof String) out.putString(k, (String) v);
            else if (v instanceof Integer) out.putInt(k, (Integer) v);
            else if (v instanceof Long) out.putLong(k, (Long) v);
            else if (v instanceof Double) out.putDouble(k, (Double) v);
            else if (v instanceof Boolean) out.putBoolean(k, (Boolean) v);
            else throw new IllegalArgumentException("job extra '" + k + "' has a type this stand-in cannot keep");
        }
        return out;
    }
}
