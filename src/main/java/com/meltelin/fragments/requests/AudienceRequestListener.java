/*
 * Callbacks a host activity implements to receive audience results or errors.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.AudienceResponse;

public interface AudienceRequestListener {
    void audienceResponse(AudienceResponse audienceResponse, String  s, int id);

    void audienceError(Object error);
}
