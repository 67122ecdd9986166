/*
 * Requests the same channel feed as its parent but narrows the filter to live and recorded
 * webcasts. Headers, method and response parsing are inherited unchanged. equals matches on
 * channel id, page number and page size.
 */
package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.midenex.utils.ResourcesUtil;

public class ChannelFeedsServiceLiveRecoreded extends ChannelFeedsService
{

    public ChannelFeedsServiceLiveRecoreded(Context context)
    {
        super(context);
    }


    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof ChannelFeedsServiceLiveRecoreded))
        {
            return false;
        }
        boolean isEqual = false;
        ChannelFeedsServiceLiveRecoreded service  = (ChannelFeedsServiceLiveRecoreded) other;
        // The filter is fixed for this class, so the channel and paging values are enough to tell
        // two such requests apart.
        if((this.channelId == service.channelId) && (this.pageNumber == service.pageNumber) && (this.pageSize == service.pageSize))
        {
            isEqual = true;
        }
        return isEqual;
    }

    @Override
    public Uri.Builder getRequestURL()
    {
        String path = ResourcesUtil.getBaseUrl() + "/service/channel/v2/channel/" + channelId + "/feed";
        Uri aUri = Uri.parse(path);
        Uri.Builder builder = aUri.buildUpon();
        builder.appendQueryParameter("page", "" + pageNumber);
        builder.appendQueryParameter("size", "" + pageSize);
        // Replaces the parent's "live,upcoming,recorded" filter; the path and the paging
        // parameters are built the same way.
        builder.appendQueryParameter("webcastStatus", "live,recorded");
        return builder;
    }
}
