/*
 * Sends a GET to the logout endpoint with the session cookie and parses the XML reply into a
 * LogoutResponse.
 */
package com.midenex.http.impl;

import com.meltelin.http.model.LogoutResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

/**
 * Define Logout action.<br/>
 * <b>Request type:</b>
 *  GET<br/>
 * <b>URL:</b>
 *  /service/user/xml/logout
 * <b>Description:</b>
 *  Logout User
 */
public class Logout extends MelteLinBaseXMLHTTP {

    public Logout() {
        // getCookie runs while the constructor arguments are built, so the request sends the token
        // stored at that moment. With no stored token, the cookie argument is null.
        super(false,null,null,"/service/user/xml/logout",null, HTTPType.GET,
                new NormalRequest(
                NormalRequest.ContentType.APPLICATION_XML,
                null
                ,getCookie()));
    }

    @Override
    protected Object parseResponse(String responseData) {
        return LogoutResponse.fromXMLObject(getXmlParser(responseData));
    }
}
