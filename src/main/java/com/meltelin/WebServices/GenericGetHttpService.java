/*
 * Sends a GET to whatever Uri.Builder the caller set with setUrl and parses the body into a
 * JSONObject stored through setProcessedObject. A read or parse error is printed and leaves
 * nothing stored. equals compares the built URL strings ignoring case, and only Content-Type and
 * Accept headers are sent.
 */
package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.meltelin.Helper.IOHelper;
import com.meltelin.WebHttp.HttpRequest;

import java.io.InputStream;

import org.json.JSONObject;

public class GenericGetHttpService extends HttpRequest
{
    /**
     * The builder object itself is kept and returned by getRequestURL, so later changes the caller
     * makes to that same builder show up in the request.
     */
    private Uri.Builder url;

    public GenericGetHttpService(Context context)
    {
        super(context);
    }


    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof GenericGetHttpService))
        {
            return false;
        }
        boolean isEqual = false;
        GenericGetHttpService service  = (GenericGetHttpService) other;
        // Compares each builder's toString at the moment equals runs; a null url on this side
        // gives false.
        if((url != null) && url.toString().equalsIgnoreCase(service.url.toString()))
        {
            isEqual = true;
        }
        return isEqual;
    }

    public Uri.Builder getUrl()
    {
        return url;
    }

    public void setUrl(Uri.Builder url)
    {
        this.url = url;
    }

    @Override
    public Uri.Builder getRequestURL()
    {
        return url;
    }

    @Override
    public String getHttpMethod()
    {
        return HTTP_GET;
    }

    @Override
    public void buildHeaders()
    {
        this.addRequestHeader("Content-Type", "application/json");
        this.addRequestHeader("Accept", "application/json");
    }

    @Override
    public void processResponse(InputStream inputSteam)
    {
        try
        {
            String str = IOHelper.getStringFromInputStream(inputSteam);
            JSONObject jsonObject = new JSONObject(str);
            this.setProcessedObject(jsonObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
