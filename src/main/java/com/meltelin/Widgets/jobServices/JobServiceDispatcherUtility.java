package com.meltelin.Widgets.jobServices;

import android.content.Context;
import android.os.Bundle;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

/**
 * Static helpers that schedule TrackingJobService through FirebaseJobDispatcher backed by the
 * Google Play driver.
 */
public class JobServiceDispatcherUtility {
    /**
     * Schedules the tracking job with only a network constraint; the other settings are left at
     * the builder defaults.
     */
    public static void trackingJobService(Context classContext) {
        Driver myDriver = new GooglePlayDriver(classContext);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(myDriver);

        Job myJob = dispatcher.newJobBuilder()
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setService(TrackingJobService.class)
                .setTag("MelteLin-TrackingJobService")
                .build();

        // mustSchedule throws if the dispatcher refuses the job, where schedule would only return
        // a result code.
        dispatcher.mustSchedule(myJob);
    }

    /**
     * Same tag as trackingJobService, so with setReplaceCurrent(false) an already pending job with
     * that tag is kept as it is.
     */
    public static void trackingJobServiceWithConstraints(Context classContext) {
        Driver myDriver = new GooglePlayDriver(classContext);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(myDriver);
        // The extras bundle is passed to the job, but TrackingJobService never reads it.
        Bundle myExtrasBundle = new Bundle();
        myExtrasBundle.putString("some_key", "some_value");

        Job myJob = dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(TrackingJobService.class)
                // uniquely identifies the job
                .setTag("MelteLin-TrackingJobService")
                // one-off job - does not repeat
                .setRecurring(false)
                // don't persist past a device reboot
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                // start between 0 and 60 seconds from now
                .setTrigger(Trigger.executionWindow(0, 60))
                // don't overwrite an existing job with the same tag
                .setReplaceCurrent(false)
                // retry with exponential backoff
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                // constraints that need to be satisfied for the job to run
                .setConstraints(
                        Constraint.ON_ANY_NETWORK,
                        Constraint.DEVICE_CHARGING
                )
                .setExtras(myExtrasBundle)
                .build();
        dispatcher.mustSchedule(myJob);
    }
}
