package com.midenex.http.impl;

import com.meltelin.http.model.AudienceResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

/**
 *<b>Request type:</b>
 *  GET<br/>
 * <b>URL:</b>
 *  /service/audience/<b>{audienceID}</b>
 * <b>Description:</b>
 *  Request for the live stream URLs of an audience (the liveState url of a view)
 */
public class Audience extends MelteLinBaseXMLHTTP {

    public Audience(int audienceID) {
        // The ID is appended in decimal, e.g. 42 gives "/service/audience/42". Unlike the tracking
        // requests, this one sends the session cookie.
        super(false,null,null,"/service/audience/"+audienceID,null, HTTPType.GET,
                new NormalRequest(
                        NormalRequest.ContentType.APPLICATION_XML,
                        NormalRequest.ContentType.APPLICATION_XML
                        ,getCookie()));
    }

    @Override
    protected Object[] parseResponse(String responseData) {
        // Returns the parsed audience together with the raw body, in that order.
        return new Object[]{AudienceResponse.fromXMLObject(getXmlParser(responseData)),responseData};
    }
}
