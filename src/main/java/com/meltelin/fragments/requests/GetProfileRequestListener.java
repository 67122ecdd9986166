/*
 * Callbacks for the host to receive the user profile or an error.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.UserProfileResponse;

public interface GetProfileRequestListener {
    void onGetProfileError(Object error);

    void onGetProfileResponse(UserProfileResponse response);
}
