/*
 * Fetches an external user ID with a plain GET to a fixed absolute URL and parses the JSON reply
 * into a UserExternalIDResponse.
 */
package com.midenex.http.impl;

import com.meltelin.http.model.UserExternalIDResponse;
import com.midenex.http.HTTPType;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalUserID extends MelteLinBaseJSONHTTP{
    public ExternalUserID() {
        super(false, null, null, "https://intercom.example/", null, HTTPType.GET);
    }

    @Override
    protected Object parseResponse(String responseData) {
        try {
            return UserExternalIDResponse.fromJSONObject(new JSONObject(responseData));
        } catch (JSONException e) {
            e.printStackTrace();
            return new UserExternalIDResponse();
        }
    }

    @Override
    protected String getUrl() {
        // Returns the same fixed absolute URL that is passed to the constructor.
        return  "https://intercom.example/";
    }
}
