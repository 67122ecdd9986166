/*
 * Callbacks for the host to receive the external ID result or an error.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.UserExternalIDResponse;

public interface ExternalIDRequestListener {
    void externalIDResponse(UserExternalIDResponse response);

    void externalIDError(Object error);
}
