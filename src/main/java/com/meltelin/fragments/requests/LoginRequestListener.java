package com.meltelin.fragments.requests;

import com.meltelin.http.model.LoginResponse;

/**
 * This interface helps to facilitate listening to RequestFragment async responses
 *
 */

public interface LoginRequestListener {
    /**
     * Called on a successful login, after any session token has been saved.
     */
    public void loginResponse(LoginResponse response);
    /**
     * Receives the raw error object, whose type is not fixed.
     */
    public void loginError(Object response);

}
