/*
 * Fetches a page of the user's subscribed channels as JSON and parses it into a
 * SubscribedResponse. The session cookie is captured when the object is constructed.
 */
package com.midenex.http.impl;

import com.meltelin.http.model.SubscribedResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Request type:</b>
 * GET<br/>
 * <b>URL:</b>
 * /service/channel/v2/my/channel/subscriptions<br/>
 * <b>Description:</b>
 * Request for the subscribed channels.
 */
public class Subscribe extends MelteLinBaseJSONHTTP {

	private int pageSize;
	private int page;

	public Subscribe(int page, int pageSize) {
		super(false, null, null,
				"/service/channel/v2/my/channel/subscriptions",
				"page=%s&pageSize=%s", HTTPType.GET, new NormalRequest(
						NormalRequest.ContentType.APPLICATION_JSON, NormalRequest.ContentType.APPLICATION_JSON
				, getCookie()));
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	protected Object[] getParams() {
		// page and then pageSize fill the two placeholders. For example, page 0 and pageSize 25
		// give page=0&pageSize=25.
		return new String[] { String.valueOf(page), String.valueOf(pageSize) };
	}

	@Override
	protected Object parseResponse(String responseData) {
		// Invalid JSON makes this method return null rather than an empty response object, so
		// callers must handle null.
		try {
			return SubscribedResponse.fromJSONObject(new JSONObject(responseData));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
