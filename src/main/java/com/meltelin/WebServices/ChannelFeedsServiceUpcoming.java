/*
 * Requests only the upcoming webcasts of a channel, with no page or size parameters. For that
 * reason equality depends on the channel id alone. Headers, method and parsing are inherited from
 * the parent.
 */
package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.midenex.utils.ResourcesUtil;

public class ChannelFeedsServiceUpcoming extends ChannelFeedsService
{
    public ChannelFeedsServiceUpcoming(Context context)
    {
        super(context);
    }


    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof ChannelFeedsServiceUpcoming))
        {
            return false;
        }
        boolean isEqual = false;
        ChannelFeedsServiceUpcoming service = (ChannelFeedsServiceUpcoming) other;
        // Paging values are ignored because they never reach the URL, so any two instances for the
        // same channel are equal.
        if (this.channelId == service.channelId)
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
        // No page or size parameter is added, so pageNumber and pageSize set on this object have
        // no effect on the request.
        builder.appendQueryParameter("webcastStatus", "upcoming");
        return builder;
    }
}
