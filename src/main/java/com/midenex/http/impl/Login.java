package com.midenex.http.impl;

import com.meltelin.http.model.LoginResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

/**
 * Define Login action.<br/>
 * <b>Request type:</b>
 *  POST<br/>
 * <b>URL:</b>
 *  /service/user/xml/login<br/>
 * <b>Description:</b>
 *  Login User Data
 */
public class Login extends MelteLinBaseXMLHTTP{

    private String username;

    private String password;

    /**
     * No cookie header is sent, since the session is not established yet.
     */
    public Login(String username, String password) {
        super(false,null,null,"/service/user/xml/login",null,HTTPType.POST,new NormalRequest(NormalRequest.ContentType.APPLICATION_XML));
        this.username = username;
        this.password = password;
    }

    /**
     * Define Login post data:
     * <request>
     *   <user>
     *     <identifier>{username}</identifier>
     *     <password>{password}</password>
     *   </user>
     * </request>
     * @return PostData
     */
    @Override
    protected String getPostData(){
        // Both values are XML-escaped before being inserted. For example, a&b becomes a&amp;b. The
        // password is escaped inline, and a null password throws NullPointerException here.
        return String.format("<request><user><identifier>%s</identifier><password>%s</password></user></request>",escapeXml(username), password
                .replace("&","&amp;")
                .replace("<","&lt;")
                .replace(">","&gt;")
                .replace("\"","&quot;")
                .replace("'","&apos;"));
    }

    // Escapes XML special characters; null stays null.
    private static String escapeXml(String value) {
        // A null value is returned as null, and String.format then writes it as the text "null".
        if (value == null) {
            return null;
        }
        // & must be replaced first, or the entities added by later replacements would be escaped
        // twice.
        return value
                .replace("&","&amp;")
                .replace("<","&lt;")
                .replace(">","&gt;")
                .replace("\"","&quot;")
                .replace("'","&apos;");
    }

    @Override
    protected Object parseResponse(String responseData) {
        return LoginResponse.fromXMLObject(getXmlParser(responseData));
    }
}
