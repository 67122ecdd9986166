/* Stand-in (stubs/) for the cast framework's com.google.android.gms.cast.framework.SessionManagerListener: the
   session callbacks the stand-in SessionManager calls (start, start failure, end; resume/suspend are never
   reported by the stand-in). */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {
    void onSessionStarting(T session);
    void onSessionStarted(T session, String sessionId);
    void onSessionStartFailed(T session, int error);
    void onSessionEnding(T session);
    void onSessionEnded(T session, int error);
    void onSessionResuming(T session, String sessionId);
    void onSessionResumed(T session, boolean wasSuspended);
    void onSessionResumeFailed(T session, int error);
    void onSessionSuspended(T session, int reason);
}
