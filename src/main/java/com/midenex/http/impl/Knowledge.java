/*
 * Requests a page of the user's viewing history as JSON and turns it into a
 * FeaturedWebcastResponse. Both content types passed to NormalRequest are JSON, and the session
 * cookie is attached when a token is stored.
 */
package com.midenex.http.impl;

import com.meltelin.http.model.FeaturedWebcastResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<b>Request type:</b>
 *  GET<br/>
 * <b>URL:</b>
 *  /service/monet/report/viewingHistory?page=<b>{page}</b>&pageSize=<b>{pageSize}</b>&webcastStatus=recorded,live
 * <b>Description:</b>
 *  Request for My knowledge
 */
public class Knowledge extends MelteLinBaseJSONHTTP {

    private int pageSize;
    private int page;

    public Knowledge(int page,int pageSize) {
        super(false,null,null,"/service/monet/report/viewingHistory", "page=%s&pageSize=%s&webcastStatus=recorded,live", HTTPType.GET,
                new NormalRequest(
                        NormalRequest.ContentType.APPLICATION_JSON,
                        NormalRequest.ContentType.APPLICATION_JSON
                        ,getCookie()));
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected Object[] getParams(){
        // The order must match the query format: page fills page=%s and pageSize fills
        // pageSize=%s. For example, page 1 and pageSize 20 give
        // page=1&pageSize=20&webcastStatus=recorded,live.
        return new String[]{String.valueOf(page), String.valueOf(pageSize)};
    }

    @Override
    protected Object parseResponse(String responseData) {
        try {
            // The page number goes to the parser along with the JSON. If the body is not valid
            // JSON, an empty FeaturedWebcastResponse is returned instead of null.
            return FeaturedWebcastResponse.fromJSONObject(new JSONObject(responseData),page);
        } catch (JSONException e) {
            e.printStackTrace();
            return new FeaturedWebcastResponse();
        }
    }
}
