/*
 * Receives a subscriptions page together with its requested page number and size, or the raw error
 * response.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.SubscribedResponse;

public interface SubscribedRequestListener {
    public void subscribedResponse(SubscribedResponse subscribedResponse, int pageNumber, int pageSize);
    public void subscribedError(Object response);
}
