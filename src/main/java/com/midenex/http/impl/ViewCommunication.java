package com.midenex.http.impl;

import com.meltelin.http.model.ViewCommunicationResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

/**
 * Define ViewCommunication action.<br/>
 * <b>Request type:</b>
 *  POST<br/>
 * <b>URL:</b>
 *  /service/channel/xml/viewcommunication<br/>
 * <b>Description:</b>
 *  Request for getting base URL for watching the webcast
 */
public class ViewCommunication extends MelteLinBaseXMLHTTP {

    private int channelID;

    private int communicationID;

    public ViewCommunication(int channelID,int communicationID){
        super(false,null,null,"/service/channel/xml/viewcommunication",null, HTTPType.POST,
                new NormalRequest(
                NormalRequest.ContentType.APPLICATION_XML,
                null
                , getCookie()));

        // The IDs are stored for getPostData and are not used in the URL, because this request is
        // a POST to a fixed path.
        this.channelID = channelID;
        this.communicationID = communicationID;
    }

    /**
     * Define post data for the request. Based on channelID and communicationID
     * <request fromDotCom="false">
     *   <embed>
     *     <url></url>
     *     <track></track>
     *   </embed>
     *   <channel id="<b>{channelID}</b>">
     *     <communication id="<b>{communicationID}</b>"/>
     *   </channel>
     *   <realmToken></realmToken>
     * </request>
     * @return PostData
     */
    @Override
    protected String getPostData() {
        // The leading "" + only joins the literals. The two %s placeholders take channelID and
        // then communicationID. For example, 5 and 9 give channel id="5" and communication id="9".
        return String.format("" +
                "<request fromDotCom=\"false\">" +
                "<embed>" +
                "<url></url>" +
                "<track></track>" +
                "</embed>" +
                "<channel id=\"%s\">" +
                "<communication id=\"%s\"/>" +
                "</channel>" +
                "<realmToken></realmToken>" +
                "</request>"
                ,String.valueOf(channelID),String.valueOf(communicationID)
        );
    }

    @Override
    protected Object[] parseResponse(String responseData) {
        // Returns the parsed response together with the raw body, so that callers can use either
        // one.
        return new Object[]{ViewCommunicationResponse.fromXMLObject(getXmlParser(responseData)),responseData};
    }
}
