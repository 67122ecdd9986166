/* Stand-in (stubs/) for the cast framework's com.google.android.gms.cast.framework.SessionManager: holds the
   current CastSession (none until a test starts one through CastContext) and tells the registered
   SessionManagerListeners of its start and end, on the caller's thread. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionManager {
    private final CastContext castContext;
    private final CopyOnWriteArrayList<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() { return current; }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (sessionClass.isAssignableFrom(CastSession.class)) {
            listeners.addIfAbsent((SessionManagerListener<CastSession>) (SessionManagerListener<?>) listener);
        }
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /**
     * stopCasting is ignored here; in the framework, true also stops the receiver app and false
     * leaves it running.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession s = current;
        if (s == null) return;
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionEnding(s);
        s.end();
        current = null;
        castContext.setIdleState();
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionEnded(s, 0);
    }

    /** Starts a session with the device; a non-zero error makes the start fail with that code. */
    CastSession start(CastDevice device, int error) {
        endCurrentSession(true);
        CastSession s = new CastSession(device, "session-" + (++sessionCount));
        castContext.setCastState(CastState.CONNECTING);
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionStarting(s);
        if (error != 0) {
            castContext.setIdleState();
            for (SessionManagerListener<CastSession> l : listeners) l.onSessionStartFailed(s, error);
            return null;
        }
        current = s;
        s.connect();
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionStarted(s, s.getSessionId());
        return s;
    }
}
