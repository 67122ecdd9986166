package com.midenex.http.impl;

import com.meltelin.http.model.ErrorResponse;
import com.meltelin.http.model.StatusErrorResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.DataTarnsferType;
import com.midenex.http.HTTPType;
import com.midenex.http.NormalRequest;
import com.midenex.http.utils.LogUtil;
import com.midenex.utils.ResourcesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base for requests whose responses are JSON, the sibling of MelteLinBaseXMLHTTP: same
 * constructors and URL building, with error bodies read by ErrorResponse.fromJSONObject and
 * StatusErrorResponse.fromJSONObject.
 */
public abstract class MelteLinBaseJSONHTTP extends BaseHTTPRequest {

    protected MelteLinBaseJSONHTTP(boolean teaserRequest, Object[] headers, String onError, String path, String queryFormat, HTTPType httpType) {
        // JSON is both sent and accepted, with the session cookie from the XML base.
        this(teaserRequest, headers, onError, path, queryFormat, httpType, new NormalRequest(
                NormalRequest.ContentType.APPLICATION_JSON, NormalRequest.ContentType.APPLICATION_JSON, getCookie()));
    }

    /**
     * As in MelteLinBaseXMLHTTP, path is appended to ResourcesUtil.getBaseUrl() and queryFormat
     * is the query template filled from getParams().
     */
    protected MelteLinBaseJSONHTTP(boolean teaserRequest, Object[] headers, String onError, String path, String queryFormat, HTTPType httpType, DataTarnsferType type) {
        super(null, ResourcesUtil.getBaseUrl() + path, queryFormat, httpType, type, null, null, false);
    }

    protected static String[] getCookie() {
        return MelteLinBaseXMLHTTP.getCookie();
    }

    /**
     * Returns the body as a JSONObject or JSONArray, or null when it is neither.
     */
    private static Object getJson(String data) {
        try {
            // Only the first value of the text is parsed. A bare string, number, boolean or JSON
            // null does not count as a body.
            Object json = new JSONTokener(data).nextValue();
            return json instanceof JSONObject || json instanceof JSONArray ? json : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected Object[] manageResponse(String responseCode, String responseData) {
        // A non-blank body that is not JSON is a system error, as a non-XML body is for the XML
        // base.
        if (hasListener() && !responseData.trim().equals("") && getJson(responseData) == null) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setCode(ErrorResponse.ErrorCode.SystemError);
            return new Object[]{2, errorResponse};
        }
        return super.manageResponse(responseCode, responseData);
    }

    /**
     * A JSON object with a "code" key is an error, whatever the HTTP status.
     */
    @Override
    protected Object isSystemError(String responseData) {
        Object json = getJson(responseData);
        if (json instanceof JSONObject) {
            StatusErrorResponse errorResponse = ErrorResponse.fromJSONObject((JSONObject) json);
            // An object without a "code" is treated as a normal answer.
            if (errorResponse.getCode() != null) {
                return errorResponse;
            }
        }
        return null;
    }

    @Override
    protected Object isServiceError(String responseData) {
        // Service and system errors share one test: a JSON object with a "code".
        return isSystemError(responseData);
    }

    @Override
    protected Object isStatusError(String code, String data) {
        // Status 200 or 201, or an empty body with another 2xx code, counts as success.
        if (code.equals("201") || code.equals("200") || (data.isEmpty() && code.startsWith("2"))) {
            return null;
        }
        LogUtil.log("Status Code For Error", code);
        Object json = getJson(data);
        StatusErrorResponse statusErrorResponse = json instanceof JSONObject
                ? StatusErrorResponse.fromJSONObject((JSONObject) json) : new StatusErrorResponse();
        if (statusErrorResponse.getCode() == null) {
            // Every status error carries a code, unknown when the body gave none.
            statusErrorResponse.setCode(ErrorResponse.ErrorCode.unknown);
        }
        return statusErrorResponse;
    }
}
