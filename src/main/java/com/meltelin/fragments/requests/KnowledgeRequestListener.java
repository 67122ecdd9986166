/*
 * Callbacks for the host to receive a knowledge page with its paging values, or an error.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.FeaturedWebcastResponse;

public interface KnowledgeRequestListener {
    void knowledgeResponse(FeaturedWebcastResponse feedResponse, int page, int pageSize);

    void knowledgeError(Object error);
}
