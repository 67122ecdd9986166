/*
 * Callbacks a host activity implements to receive a communication summary with its channel and
 * communication IDs, or an error.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.FeedResponse;

public interface CommunicationSummaryRequestListener {
    void communicationSummaryResponse(FeedResponse feedResponse, String s, int channelID, int communicationID);

    void communicationSummaryError(Object error);
}
