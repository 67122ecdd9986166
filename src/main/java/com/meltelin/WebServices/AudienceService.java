/*
 * Sends a GET to a full URL that the caller provides through setRequestUrl. If the response
 * content type contains "json", the body is parsed into a JSONObject; otherwise it is handed to
 * Utility.getXmlParser. The result is stored with setProcessedObject, and any failure is only
 * logged, which leaves the processed object unset. equals treats two requests as the same when
 * they have the same audience id and the same URL.
 */
package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.meltelin.Helper.IOHelper;
import com.meltelin.Helper.Utility;
import com.meltelin.WebHttp.HttpRequest;

import java.io.InputStream;

import org.json.JSONObject;

public class AudienceService extends HttpRequest
{
    private int audienceID;
    private String requestUrl;

    public AudienceService(Context context)
    {
        super(context);
    }


    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof AudienceService))
        {
            return false;
        }
        boolean isEqual = false;
        AudienceService service  = (AudienceService) other;
        // URLs are compared ignoring case. A null requestUrl on this side makes equals false, even
        // when the object is compared with itself.
        if((audienceID == service.audienceID) && ((requestUrl != null) && requestUrl.equalsIgnoreCase(service.getRequestUrl())))
        {
            isEqual = true;
        }
        return isEqual;
    }

    @Override
    public Uri.Builder getRequestURL()
    {

        // requestUrl must be set before the request URL is built.
        Uri uri = Uri.parse(requestUrl);
        return uri.buildUpon();
    }

    @Override
    public String getHttpMethod()
    {
        return HTTP_GET;
    }

    @Override
    public void buildHeaders()
    {
        this.addCommonHeaders();
        // The headers ask for XML, but processResponse chooses its parser from the content type
        // the response actually reports.
        this.addRequestHeader("Content-Type", "Application/xml");
        this.addRequestHeader("Accept", "Application/xml");
    }

    @Override
    public void processResponse(InputStream inputStream)
    {
        try
        {
            // The match is case-sensitive, so "application/json" selects the JSON path and
            // "Application/JSON" falls through to the XML parser.
            if (this.getResponseContentType().contains("json"))
            {
                String response = IOHelper.getStringFromInputStream(inputStream);
                // An empty body becomes "{}", so a JSON response with no content yields an empty
                // JSONObject instead of a parse error.
                if (Utility.isEmpty(response))
                {
                    response = "{}";
                }
                JSONObject jsonObject = new JSONObject(response);
                this.setProcessedObject(jsonObject);
            }
            else
            {
                this.setProcessedObject(Utility.getXmlParser(inputStream));
            }
        }
        catch (Exception e)
        {
            Log.e(this.getClass().getSimpleName(), "processResponse: " + e);
        }
    }

    public int getAudienceID()
    {
        return audienceID;
    }

    public void setAudienceID(int audienceID)
    {
        this.audienceID = audienceID;
    }

    public String getRequestUrl()
    {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl)
    {
        this.requestUrl = requestUrl;
    }
}
