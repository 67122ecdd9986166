/*
 * Callbacks for the host to receive a feed page with its paging values, or an error.
 */
package com.meltelin.fragments.requests;

import com.meltelin.http.model.FeedResponse;

public interface FeedRequestListener {
    void feedResponse(FeedResponse feedResponse, int page, int pageSize);

    void feedError(Object error);
}
