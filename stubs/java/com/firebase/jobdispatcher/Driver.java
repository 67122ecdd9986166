/* Stand-in (stubs/) for the job-dispatcher library's com.firebase.jobdispatcher.Driver (library not served): the
   back end a FirebaseJobDispatcher hands jobs to; GooglePlayDriver is the only one. */
package com.firebase.jobdispatcher;

/**
 * Here schedule returns a boolean; in the library it returns an int result code.
 */
public interface Driver {
    /** Returns true when the job was accepted. */
    boolean schedule(Job job);
}
