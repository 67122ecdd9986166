/*
 * Requests one page of a channel's XML feed, limited to live, upcoming and recorded webcasts, and
 * parses it into a FeedResponse. The cookie is read once, while the constructor builds its
 * arguments.
 */
package com.midenex.http.impl;

import com.meltelin.http.model.FeedResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

/**
 *<b>Request type:</b>
 *  GET<br/>
 * <b>URL:</b>
 *  /service/channel/v2/channel/<b>{channelID}</b>/feed
 * <b>Description:</b>
 *  Request for ChannelFeed
 */
public class Feed extends MelteLinBaseXMLHTTP {

    private int pageSize;
    private int page;

    public Feed(int channelID,int page,int pageSize) {
        super(false,null,null,"/service/channel/v2/channel/"+channelID+"/feed", "page=%s&size=%s&webcastStatus=live,upcoming,recorded", HTTPType.GET,
                new NormalRequest(
                        NormalRequest.ContentType.APPLICATION_XML,
                        null
                        ,getCookie()));
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected Object[] getParams(){
        // Fills the two %s placeholders of the query format in order, page first and then size.
        // For example, page 2 and pageSize 10 give
        // page=2&size=10&webcastStatus=live,upcoming,recorded.
        return new String[]{String.valueOf(page), String.valueOf(pageSize)};
    }

    @Override
    protected Object parseResponse(String responseData) {
        return FeedResponse.fromXMLObject(getXmlParser(responseData));
    }
}
