package com.meltelin.fragments.requests;

import com.meltelin.http.model.LogoutResponse;

/**
 * This interface helps to facilitate listening to RequestFragment async responses
 *
 */

public interface LogoutRequestListener {
    /**
     * Called even when isState() is false, so listeners must check the state themselves.
     */
    public void logoutResponse(LogoutResponse response);
    /**
     * Receives the raw error object, whose type is not fixed.
     */
    public void logoutError(Object response);
}
