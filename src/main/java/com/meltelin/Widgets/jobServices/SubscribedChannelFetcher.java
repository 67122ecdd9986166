/*
 * Keeps the channel listener and context passed to its constructor and implements the HTTP request
 * callbacks. Every callback body is empty, so the shown code never calls the listener.
 */
package com.meltelin.Widgets.jobServices;

import android.content.Context;

import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebHttp.ISingleton;
import com.meltelin.http.model.Channel;

import java.util.List;

public class SubscribedChannelFetcher implements IHttpRequestStatusReceiver, ISingleton {

    SubscribedChannelListener channelListener;
    Context context;

    /**
     * Contract for reporting to a caller: one callback for errors, and one that takes a list of
     * channels together with an end-of-feed flag.
     */
    public interface SubscribedChannelListener {
        void onSubscribedChannelError();
        void onMoreChannelsFound(List<Channel> subscribedChannels, boolean isEndOfFeed);
    }

    public SubscribedChannelFetcher(SubscribedChannelListener channelListener, Context context) {
        this.channelListener = channelListener;
        this.context = context;
    }

    @Override
    public void onRequestPreExecute(HttpRequest request) {

    }

    @Override
    public void onRequestPostExecute(HttpRequest request) {

    }

    @Override
    public void onRequestSuccess(HttpRequest request) {

    }

    @Override
    public void onRequestFailure(HttpRequest request, int statusCode, String mesage) {

    }

    @Override
    public void onRequestProgressUpdate(HttpRequest request, int percentage) {

    }


}
