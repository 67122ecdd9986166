/*
 * Callbacks through which the survey request fragment hands its parsed reply, or its raw error, to
 * the activity.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.ViewCommunicationResponse;

public interface SetSurveyRequestListener {
    public void surveyResponse(ViewCommunicationResponse response, String downloadUrl, boolean isDownload, int channelId, int communicationId);

    public void surverError(Object response);
}
