/*
 * Posts a registration form as XML and parses the reply into a RegistrationResponse. The five user
 * values are XML-escaped and placed into numbered formAnswer elements.
 */
package com.midenex.http.impl;

import com.meltelin.http.model.RegistrationResponse;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;

/**
 * Define Registration action.<br/>
 * <b>Request type:</b>
 *  POST<br/>
 * <b>URL:</b>
 *  /service/user/xml/register<br/>
 * <b>Description:</b>
 *  Register User Data.
 */
public class Registration extends MelteLinBaseXMLHTTP {

    private String firstName;

    private String lastName;

    private String emailAddress;

    private String timeZone;

    private String password;

    public Registration(String firstName, String lastName, String emailAddress, String timeZone, String password) {
        super(false,null,null,"/service/user/xml/register",null,HTTPType.POST,new NormalRequest(NormalRequest.ContentType.APPLICATION_XML));
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.timeZone = timeZone;
        this.password = password;
    }

    /**
     * Define Registration post data.
     * <request>
     *   <form>
     *     <formAnswer id="1">{firstName}</formAnswer>
     *     <formAnswer id="2">{lastName}</formAnswer>
     *     <formAnswer id="3">{emailAddress}</formAnswer>
     *     <formAnswer id="4">{timeZone}</formAnswer>
     *     <formAnswer id="5">{password}</formAnswer>
     *     <formAnswer id="6">{password}</formAnswer>
     *     <formAnswer id="7"></formAnswer>
     *   </form>
     * </request>
     * @return PostData
     */
    @Override
    protected String getPostData() {
        // The password fills both answer 5 and answer 6, and answer 7 is always sent empty. A null
        // field stays null after escaping, and String.format writes it as the text null.
        return String.format("<request>\n" +
                "  <form>\n" +
                "    <formAnswer id=\"1\">%s</formAnswer>\n" +
                "    <formAnswer id=\"2\">%s</formAnswer>\n" +
                "    <formAnswer id=\"3\">%s</formAnswer>\n" +
                "    <formAnswer id=\"4\">%s</formAnswer>\n" +
                "    <formAnswer id=\"5\">%s</formAnswer>\n" +
                "    <formAnswer id=\"6\">%s</formAnswer>\n" +
                "    <formAnswer id=\"7\"></formAnswer>\n" +
                "  </form>\n" +
                "</request>",escapeXml(firstName), escapeXml(lastName),escapeXml(emailAddress),escapeXml(timeZone),
                escapeXml(password), escapeXml(password));
    }

    // Escapes XML special characters; null stays null.
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The & must be replaced first. For a<b, the & step changes nothing and the < step then
        // gives a&lt;b. If & were replaced last, that &lt; would become &amp;lt;. For example,
        // O'Neil & Co becomes O&apos;Neil &amp; Co.
        return value
                .replace("&","&amp;")
                .replace("<","&lt;")
                .replace(">","&gt;")
                .replace("\"","&quot;")
                .replace("'","&apos;");
    }

    @Override
    protected Object parseResponse(String responseData) {
        // The parser comes from the shared getXmlParser and is null when the body cannot be read
        // as XML.
        return RegistrationResponse.fromXMLObject(getXmlParser(responseData));
    }


}
