/*
 * Base class for the XML requests. It prepends the configured base URL to each path, builds pull
 * parsers from response text, and supplies the session cookie header. When a response arrives,
 * manageResponse first checks that a non-blank body parses as XML before handing control to the
 * parent class. It also overrides the status, service and system error hooks, which map XML error
 * bodies to StatusErrorResponse or ErrorResponse. Subclasses supply getPostData and parseResponse.
 */
package com.midenex.http.impl;

import android.util.Xml;

import com.meltelin.http.model.ErrorResponse;
import com.meltelin.http.model.StatusErrorResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.DataTarnsferType;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;
import com.midenex.http.utils.LogUtil;
import com.midenex.utils.ResourcesUtil;
import com.midenex.utils.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base for requests whose responses are XML. It turns the body into a pull parser and maps error
 * bodies to ErrorResponse or StatusErrorResponse. The base URL from ResourcesUtil is prepended to
 * the path.
 */
public abstract class MelteLinBaseXMLHTTP extends BaseHTTPRequest {

    /**
     * This is the shortest form. It passes no tag and a default NormalRequest through the private
     * constructor, and turns retry off.
     */
    protected MelteLinBaseXMLHTTP(boolean teaserRequest,Object[] headers, String onError, String path, String queryFormat, HTTPType httpType) {
        this(teaserRequest,headers,onError, null, path, queryFormat, httpType);
    }

    protected MelteLinBaseXMLHTTP(boolean teaserRequest,Object[] headers, String onError, String path, String queryFormat, HTTPType httpType, DataTarnsferType type) {
        this(teaserRequest,headers, onError, null, path, queryFormat, httpType,type,false);
    }

    /**
     * Fills in a default NormalRequest as the transfer type when the caller gives none, and sets
     * shouldRetry to false.
     */
    private MelteLinBaseXMLHTTP(boolean teaserRequest,Object[] headers, String onError, String tag, String path, String queryFormat, HTTPType httpType) {
        this(teaserRequest,headers, onError, tag, path, queryFormat, httpType, new NormalRequest(), false);
    }

    protected MelteLinBaseXMLHTTP(boolean teaserRequest,Object[] headers, String onError, String tag, String path, String queryFormat, HTTPType httpType, DataTarnsferType type, boolean shouldRetry) {
        // The final URL is ResourcesUtil.getBaseUrl() followed by path. A null path is
        // concatenated as the text "null".
        super(tag, ResourcesUtil.getBaseUrl() + path, queryFormat, httpType,type, null, null,shouldRetry);
    }

    public static XmlPullParser getXmlParser(String xml){
        // Converts the text to bytes with the platform default charset before parsing.
        return getXmlParser(new ByteArrayInputStream(xml.getBytes()));
    }

    /**
     * Creates a parser with namespace processing turned off and a null encoding, so the encoding
     * is detected from the input. It then moves to the first start or end tag. Any IOException or
     * XmlPullParserException makes the method return null. For example, an empty string reaches
     * END_DOCUMENT in nextTag, which throws.
     */
    public static XmlPullParser getXmlParser(InputStream inputStream){
        XmlPullParser parser ;
        try {
            parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            return parser;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }finally{
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected static String[] getCookie(){
        // Returns the header pair {"Cookie", "BTSESSION=" + token}, or null when no token is
        // stored.
        String userToken = SharedPreferencesUtil.getUserToken();
        if(userToken != null) {
            return new String[]{"Cookie", "BTSESSION=" + userToken};
        }
        return null;
    }

    @Override
    protected String getPostData() {
        return null;
    }

    @Override
    protected Object[] manageResponse(String responseCode,String responseData) {
        // The body is parsed here only to test whether it is readable XML.
        XmlPullParser xmlPullParser = getXmlParser(responseData);
        // If the body is not blank, fails to parse and a listener is set, the method returns {2,
        // SystemError} without calling super. A body that parses, a blank body, or no listener
        // falls through to the parent.
        if(xmlPullParser == null && hasListener() && !responseData.trim().equals("")){
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setCode(ErrorResponse.ErrorCode.SystemError);
            return new Object[]{2,errorResponse};
        }
        return super.manageResponse(responseCode,responseData);
    }

    @Override
    protected Object parseResponse(String responseData) {
        return null;
    }

    @Override
    protected Object isServiceError(String responseData) {
        // The service check and the system check work the same way: they parse the body as an
        // ErrorResponse and report it only when a code was read. A null result means no error of
        // that kind.
        ErrorResponse errorResponse = ErrorResponse.fromXMLObject(getXmlParser(responseData));
        if(errorResponse.getCode() != null) {
            return errorResponse;
        }
        return null;
    }

    @Override
    protected Object isSystemError(String responseData) {
        ErrorResponse errorResponse = ErrorResponse.fromXMLObject(getXmlParser(responseData));
        if(errorResponse.getCode() != null) {
            return errorResponse;
        }
        return null;
    }

    @Override
    protected Object isStatusError(String code,String data){
        // Status 200 or 201, or an empty body with another 2xx code, counts as success.
        if(code.equals("201") || code.equals("200") || (data.isEmpty() && code.startsWith("2"))) {
            LogUtil.log("Status Response",String.valueOf(data.isEmpty()));
            return null;
        }
        LogUtil.log("Status Code For Error",code);
        // An empty body gets a blank StatusErrorResponse instead of being parsed. If no code is
        // found either way, the code is set to unknown, so a returned error always carries a code.
        StatusErrorResponse statusErrorResponse = data.isEmpty() ? new StatusErrorResponse() : StatusErrorResponse.fromXMLObject(getXmlParser(data));
        if(statusErrorResponse.getCode() != null)
            return statusErrorResponse;
        else{
            statusErrorResponse.setCode(ErrorResponse.ErrorCode.unknown);
            return statusErrorResponse;
        }
    }
}
