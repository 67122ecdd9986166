/* Stand-in (stubs/) for the cast framework's com.google.android.gms.cast.framework.CastContext. The real one cannot
   start without the device's Play services app, so this one finds no cast device: its state is
   NO_DEVICES_AVAILABLE until a test says otherwise, and a session starts only when a test starts one.
   State listeners are called on the caller's thread at each change.
   Test hooks (on CastContext.getSharedInstance(context)): setDevicesAvailableForTest(boolean),
   startSessionForTest(String deviceName | CastDevice), failSessionStartForTest(String deviceName, int error);
   getSessionManager().endCurrentSession(true) ends the session; static resetForTest() drops the shared instance. */
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CastContext {
    private static CastContext instance;

    private final CopyOnWriteArrayList<CastStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final SessionManager sessionManager = new SessionManager(this);
    private int castState = CastState.NO_DEVICES_AVAILABLE;
    private boolean devicesAvailable;

    private CastContext() {}

    /**
     * Any thread works and the context is ignored here; the real getSharedInstance throws unless
     * called on the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) instance = new CastContext();
        return instance;
    }

    public SessionManager getSessionManager() { return sessionManager; }

    public int getCastState() { return castState; }

    public void addCastStateListener(CastStateListener listener) { stateListeners.addIfAbsent(listener); }

    public void removeCastStateListener(CastStateListener listener) { stateListeners.remove(listener); }

    /** Test hook: cast devices appear (NOT_CONNECTED) or vanish (NO_DEVICES_AVAILABLE) while no session runs. */
    public void setDevicesAvailableForTest(boolean available) {
        devicesAvailable = available;
        if (sessionManager.getCurrentCastSession() == null) setIdleState();
    }

    /** Test hook: the user picked a device; listeners hear onSessionStarting then onSessionStarted. */
    public CastSession startSessionForTest(String deviceName) {
        return startSessionForTest(CastSession.deviceNamed(deviceName));
    }

    public CastSession startSessionForTest(CastDevice device) {
        devicesAvailable = true;
        return sessionManager.start(device, 0);
    }

    /** Test hook: a session start fails with the given error (onSessionStarting, onSessionStartFailed). */
    public void failSessionStartForTest(String deviceName, int error) {
        devicesAvailable = true;
        sessionManager.start(CastSession.deviceNamed(deviceName), error);
    }

    /** Test hook: forget the shared instance (state, listeners, session), e.g. between tests. */
    public static synchronized void resetForTest() { instance = null; }

    void setIdleState() { setCastState(devicesAvailable ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE); }

    void setCastState(int state) {
        if (state == castState) return;
        castState = state;
        for (CastStateListener l : stateListeners) l.onCastStateChanged(state);
    }
}
