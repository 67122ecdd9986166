/*
 * Lets the activity receive a loaded communication with its download URL, echoed flag and ids, or
 * the raw error.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.ViewCommunicationResponse;

public interface ViewCommunicationRequestListener {
    public void viewCommunicationResponse(ViewCommunicationResponse response, String downloadUrl, boolean isDownload, int channelId, int communicationId);
    public void viewCommunicationError(Object response);
}
