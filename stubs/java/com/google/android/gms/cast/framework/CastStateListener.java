/* Stand-in (stubs/) for the cast framework's com.google.android.gms.cast.framework.CastStateListener: told of each
   change of the stand-in CastContext's state (see CastState). */
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
