/*
 * Builds a GET for one page of a channel's feed. It always filters with webcastStatus
 * "live,upcoming,recorded" and parses the response body into a JSONObject stored with
 * setProcessedObject. buildHeaders sets only Content-Type and Accept. The paging and channel
 * fields are protected so that the feed subclasses can read them in their own equals and
 * getRequestURL.
 */
package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.meltelin.Helper.IOHelper;
import com.meltelin.WebHttp.HttpRequest;
import com.midenex.utils.ResourcesUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFeedsService extends HttpRequest
{

    protected int pageSize;
    protected int pageNumber;
    protected long channelId;

    public ChannelFeedsService(Context context)
    {
        super(context);
    }


    @Override
    public Uri.Builder getRequestURL()
    {
        // Example: channelId 42, page 1 and size 10 give base +
        // "/service/channel/v2/channel/42/feed" with page=1, size=10 and the fixed status filter.
        String path = ResourcesUtil.getBaseUrl() + "/service/channel/v2/channel/" + channelId + "/feed";
        Uri aUri = Uri.parse(path);
        Uri.Builder builder = aUri.buildUpon();
        builder.appendQueryParameter("page", "" + pageNumber);
        builder.appendQueryParameter("size", "" + pageSize);
        builder.appendQueryParameter("webcastStatus", "live,upcoming,recorded");
        return builder;
    }

    @Override
    public void buildHeaders()
    {
        this.addRequestHeader("Content-Type", "application/json");
        this.addRequestHeader("Accept", "application/json");
    }

    @Override
    public String getHttpMethod()
    {
        return HttpRequest.HTTP_GET;
    }

    @Override
    public void processResponse(InputStream inputSteam)
    {
        // The superclass gets the stream first, and the string read happens only after that call
        // returns.
        super.processResponse(inputSteam);
        try
        {
            String response = IOHelper.getStringFromInputStream(inputSteam);
            JSONObject jsonObject = new JSONObject(response);
            this.setProcessedObject(jsonObject);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public long getChannelId()
    {
        return channelId;
    }

    public void setChannelId(long channelId)
    {
        this.channelId = channelId;
    }
}
