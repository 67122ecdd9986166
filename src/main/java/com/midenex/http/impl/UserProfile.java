/*
 * Requests the user profile with a GET that carries the stored session cookie, and parses the XML
 * reply into a UserProfileResponse.
 */
package com.midenex.http.impl;

import com.meltelin.http.model.UserProfileResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

/**
 * Define UserProfile action.<br/>
 * <b>Request type:</b>
 *  GET<br/>
 * <b>URL:</b>
 *  /service/user/xml/profile
 * <b>Description:</b>
 *  Request for User Profile Data
 */
public class UserProfile extends MelteLinBaseXMLHTTP {

    public UserProfile() {
        super(false,null,null,"/service/user/xml/profile",null, HTTPType.GET,
                new NormalRequest(
                NormalRequest.ContentType.APPLICATION_XML,
                null
                ,getCookie()));
    }

    @Override
    protected Object parseResponse(String responseData) {
        return UserProfileResponse.fromXMLObject(getXmlParser(responseData));
    }

    @Override
    protected String getPostData() {
        // A GET sends no body, so this returns null, the same as the base class.
        return null;
    }
}
