/* Stand-in (stubs/) for the cast framework's com.google.android.gms.cast.framework.CastSession: a session with one
   cast device and its RemoteMediaClient, made only by the stand-in SessionManager when a test starts it. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.reflect.Constructor;

public final class CastSession {
    private final CastDevice device;
    private final String sessionId;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected;

    CastSession(CastDevice device, String sessionId) {
        this.device = device;
        this.sessionId = sessionId;
    }

    public boolean isConnected() { return connected; }

    public String getSessionId() { return sessionId; }

    public CastDevice getCastDevice() { return device; }

    /** The media client of the session; null once the session has ended. */
    public RemoteMediaClient getRemoteMediaClient() { return connected ? remoteMediaClient : null; }

    void connect() { connected = true; }

    void end() {
        connected = false;
        remoteMediaClient.release();
    }

    /** A CastDevice with the given friendly name. The served CastDevice has no public constructor, so its
        non-public one is called: (deviceId, hostAddress, friendlyName, ...); other arguments are left empty. */
    static CastDevice deviceNamed(String friendlyName) {
        try {
            Constructor<?> c = CastDevice.class.getDeclaredConstructors()[0];
            for (Constructor<?> k : CastDevice.class.getDeclaredConstructors())
                if (k.getParameterCount() > c.getParameterCount()) c = k;
            Class<?>[] types = c.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) if (types[i] == int.class) args[i] = 0;
            args[0] = "test-device-" + friendlyName;
            args[2] = friendlyName;
            c.setAccessible(true);
            return (CastDevice) c.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a CastDevice; pass one to startSessionForTest(CastDevice)", e);
        }
    }
}
