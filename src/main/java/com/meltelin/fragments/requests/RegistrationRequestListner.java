package com.meltelin.fragments.requests;

import com.meltelin.http.model.RegistrationResponse;

/**
 * This interface helps to facilitate listening to RequestFragment async responses
 *
 */

public interface RegistrationRequestListner {

    /**
     * Also called after a successful reply if handling it throws an exception.
     */
    public void onRegistrationError(Object response);

    /**
     * Called with the cast RegistrationResponse on success.
     */
    public void registrationResponse(RegistrationResponse response);


}
