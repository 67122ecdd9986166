/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.FirebaseJobDispatcher (library not
   served): makes job builders and hands built jobs to its Driver (GooglePlayDriver -> android JobScheduler). */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() { return new Job.Builder(); }

    /** Schedules the job or throws ScheduleFailedException. */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) throw new ScheduleFailedException("job " + job.getTag() + " was not scheduled");
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message) {
            super(message);
        }
    }
}
