/*
 * On each broadcast it receives, starts TrackService whenever ToolsUtil reports a network as
 * available, so the call repeats on every such broadcast; without a network nothing happens.
 */
package com.meltelin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltelin.service.TrackService;
import com.midenex.http.utils.LogUtil;
import com.midenex.utils.ToolsUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(ToolsUtil.isNetworkAvailable(context))
        {
        	LogUtil.log("TrackService","Network receiver callack");
        	TrackService.startService();
        	
        }
    }
}
