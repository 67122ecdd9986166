/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.Job and Job.Builder (library not
   served): an immutable job description (service class, tag, constraints, trigger, ...). Defaults: one-off, run as
   soon as the constraints allow, replace a pending job with the same tag, no constraints, no extras. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    final String tag;
    final int[] constraints;
    final Trigger trigger;
    final boolean recurring;
    final boolean replaceCurrent;
    final RetryStrategy retryStrategy;
    private final Bundle extras;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        constraints = b.constraints;
        trigger = b.trigger;
        recurring = b.recurring;
        replaceCurrent = b.replaceCurrent;
        retryStrategy = b.retryStrategy;
        extras = b.extras == null ? new Bundle() : new Bundle(b.extras);
    }

    @Override public String getTag() { return tag; }

    @Override public Bundle getExtras() { return extras; }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private int[] constraints = new int[0];
        private Trigger trigger;
        private boolean recurring;
        private boolean replaceCurrent = true;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle extras;

        Builder() {}

        public Builder setService(Class<? extends JobService> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setConstraints(int... constraints) { this.constraints = constraints.clone(); return this; }
        public Builder setTrigger(Trigger trigger) { this.trigger = trigger; return this; }
        public Builder setRecurring(boolean recurring) { this.recurring = recurring; return this; }
        /**
         * The lifetime argument is ignored here, so nothing is kept past a reboot; the library's
         * Builder records it, and a FOREVER job can persist.
         */
        public Builder setLifetime(int lifetime) { return this; } // only UNTIL_NEXT_BOOT exists: not persisted
        public Builder setReplaceCurrent(boolean replaceCurrent) { this.replaceCurrent = replaceCurrent; return this; }
        public Builder setRetryStrategy(RetryStrategy retryStrategy) { this.retryStrategy = retryStrategy; return this; }
        public Builder setExtras(Bundle extras) { this.extras = extras; return this; }

        public Job build() {
            // Only a missing service or tag is refused here, with IllegalStateException; the
            // library's validator checks more.
            if (service == null) throw new IllegalStateException("a job needs a service");
            if (tag == null || tag.isEmpty()) throw new IllegalStateException("a job needs a tag");
            return new Job(this);
        }
    }
}
