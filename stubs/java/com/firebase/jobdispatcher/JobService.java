/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.JobService (library not served).
   It is an android.app.job.JobService, so Android's JobScheduler runs it (see GooglePlayDriver): the platform's
   onStartJob/onStopJob(android.app.job.JobParameters) become the app's onStartJob/onStopJob(JobParameters) with the
   job's tag and extras, and jobFinished(JobParameters, boolean) passes through to the platform's jobFinished.
   Test hook: startJobForTest(tag) runs the pending JobScheduler job with that tag in this service (Robolectric's
   JobScheduler only keeps jobs); shadowOf(service).getIsJobFinished() then shows jobFinished. */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends android.app.job.JobService {
    private final Map<String, android.app.job.JobParameters> running = new HashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        JobParameters job = toJob(params.getExtras());
        running.put(job.getTag(), params);
        boolean more = onStartJob(job);
        if (!more) running.remove(job.getTag());
        return more;
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        JobParameters job = toJob(params.getExtras());
        running.remove(job.getTag());
        return onStopJob(job);
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(running.remove(job.getTag()), needsReschedule);
    }

    /** Test hook: runs the pending job with this tag here, as JobScheduler would (a one-off job stops pending). */
    public final boolean startJobForTest(String tag) {
        JobScheduler scheduler = getSystemService(JobScheduler.class);
        JobInfo info = scheduler.getPendingJob(GooglePlayDriver.jobId(tag));
        if (info == null || !info.getService().getClassName().equals(getClass().getName()))
            throw new IllegalStateException("no pending job '" + tag + "' for " + getClass().getName());
        if (!info.isPeriodic()) scheduler.cancel(info.getId());
        return onStartJob(toJob(info.getExtras()));
    }

    private JobParameters toJob(PersistableBundle extras) {
        Bundle bundle = new Bundle(extras);
        String tag = bundle.getString(GooglePlayDriver.TAG_KEY);
        bundle.remove(GooglePlayDriver.TAG_KEY);
        // This rebuilt job carries only service, tag and extras; the library's job also carries
        // the scheduled trigger and constraints.
        return new Job.Builder().setService(getClass()).setTag(tag).setExtras(bundle).build();
    }
}
