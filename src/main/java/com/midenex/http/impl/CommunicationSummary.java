/*
 * Builds a GET for one communication's feed inside a channel, with both IDs written into the path
 * when the object is constructed and the stored session cookie attached. The XML reply is parsed
 * into a FeedResponse, which is returned together with the raw body.
 */
package com.midenex.http.impl;

import com.meltelin.http.model.FeedResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

/**
 *<b>Request type:</b>
 *  GET<br/>
 * <b>URL:</b>
 *  /service/communication/v1/channel/<b>{channelID}</b>/communication/<b>{communicationID}</b>/feed
 * <b>Description:</b>
 *  Request for CommunicationSummary
 */
public class CommunicationSummary extends MelteLinBaseXMLHTTP {

    private int channelID;

    private int communicationID;

    public CommunicationSummary(int channelID,int communicationID) {
        super(false,null,null,"/service/communication/v1/channel/"+channelID+"/communication/"+communicationID+"/feed", null, HTTPType.GET,
                new NormalRequest(
                        NormalRequest.ContentType.APPLICATION_XML,
                        null
                        ,getCookie()));
        // The path already holds both IDs, and none of the code here reads these two fields again.
        this.channelID = channelID;
        this.communicationID = communicationID;
    }

    @Override
    protected Object[] parseResponse(String responseData) {
        // Returns a two-element array: index 0 holds the parsed FeedResponse and index 1 holds the
        // unparsed response text.
        return new Object[]{FeedResponse.fromXMLObject(getXmlParser(responseData)),responseData};
    }
}
