/*
 * Runs two chained HTTP requests and reports the outcome to an optional listener.
 * getFeatureWebCasts queues a high-priority request for the subscribed channels, with this object
 * as the receiver. onRequestSuccess parses that response and takes the first featured webcast of
 * each channel. It then queues a high-priority feed-details request for the joined channel-webcast
 * ids. The listener hears an error when the channel list is null, and gets null when no channel
 * has a featured webcast. A parsing exception is caught with no listener call.
 */
package com.meltelin;

import android.content.Context;

import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebHttp.ISingleton;
import com.meltelin.WebServices.FeedsDetailsService;
import com.meltelin.WebServices.SubscribedChannelsService;
import com.meltelin.http.model.Channel;
import com.meltelin.http.model.FeaturedWebcast;
import com.meltelin.http.model.Feed;
import com.meltelin.http.model.SubscribedResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fetches the subscribed channels and then the details of each channel's first featured webcast,
 * with the context it is created with.
 */
public class FeatureCastCache implements IHttpRequestStatusReceiver, ISingleton {


    /**
     * Passed to both queued services.
     */
    private Context context;
    /**
     * May be null; each notify method checks before calling it.
     */
    private FeatureCastListener listener;

    public FeatureCastCache(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestPreExecute(HttpRequest request) {

    }

    public FeatureCastListener getListener() {
        return listener;
    }

    public void setListener(FeatureCastListener listener) {
        this.listener = listener;
    }

    private void notifyFeatureWebCastFound(List<Feed> featureCastForFeeds) {
        if (listener != null)
            listener.onFeatureCastsFound(featureCastForFeeds);
    }

    private void notifyFeatureCastError() {
        if (listener != null)
            listener.onFeatureCastError();
    }


    /**
     * Results arrive asynchronously in onRequestSuccess, not as a return value.
     */
    public void getFeatureWebCasts() {
        SubscribedChannelsService httpService = new SubscribedChannelsService(context);
        httpService.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(httpService, HttpRequest.Priority.HIGH);
    }

    @Override
    public void onRequestProgressUpdate(HttpRequest request, int progress) {

    }

    @Override
    public void onRequestSuccess(HttpRequest request) {
        // The same receiver serves both services, so the branch is chosen by request type.
        if (request instanceof SubscribedChannelsService) {
            try {
                // Expects the processed object to be the raw JSON response string.
                String JSONResponse = (String) request.getProcessedObject();
                SubscribedResponse responseObject = SubscribedResponse.fromJSONObject(new JSONObject(JSONResponse));

                List<Channel> subscribedWebcastsList = responseObject.getChannels();
                List<FeaturedWebcast> featureWebCasts = new ArrayList<>();
                if (subscribedWebcastsList != null) {
                    for (Channel obj : subscribedWebcastsList) {
                        //Assuming that if multiple feature webcasts exist then take the first one
                        if (obj.getFeaturedWebcasts() != null && !obj.getFeaturedWebcasts().isEmpty()) {
                            featureWebCasts.add(obj.getFeaturedWebcasts().get(0));
                        }
                    }

                    // An empty result is reported as null rather than as an empty list, so
                    // listeners must handle null.
                    if (!featureWebCasts.isEmpty())
                        getFeedsFromFeatureCasts(featureWebCasts);
                    else
                        notifyFeatureWebCastFound(null);
                } else {
                    notifyFeatureCastError();

                }
            } catch (Exception exception) {
                //Parsing failed
            }
        }
        if (request instanceof FeedsDetailsService) {

        }
    }

    private void getFeedsFromFeatureCasts(List<FeaturedWebcast> listWebcastFeatureFetched) {
        List<FeaturedWebcast> featureWebCasts = listWebcastFeatureFetched;
        FeedsDetailsService feedsService = new FeedsDetailsService(context);
        feedsService.setWebCastIds(getWebCastIds(featureWebCasts));
        feedsService.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(feedsService, HttpRequest.Priority.HIGH);
    }


    /**
     * Appends "channelId-id," for each webcast, then strips the trailing comma with the regex
     * ".$". For example, (5, 10) and (7, 3) give "5-10,7-3," and then "5-10,7-3". An empty list
     * gives an empty string, and any exception also returns an empty string.
     */
    private String getWebCastIds(List<FeaturedWebcast> winnerList) {
        try {
            String webcastWithCommaSep = "";
            StringBuilder builder = new StringBuilder();
            for (FeaturedWebcast featuredWebcast : winnerList) {
                builder.append(featuredWebcast.getChannelID() + "-" + featuredWebcast.getId() + ",");
            }
            webcastWithCommaSep = builder.toString();
            webcastWithCommaSep = webcastWithCommaSep.replaceFirst(".$", "");
            return webcastWithCommaSep;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onRequestPostExecute(HttpRequest request) {

    }

    @Override
    public void onRequestFailure(HttpRequest request, int errorCode, String errorMessage) {

    }


    public void getFeedDetails(List<Feed> feeds) {
    }

    /**
     * onFeatureCastsFound may receive null when no channel had a featured webcast.
     */
    public interface FeatureCastListener {
        public void onFeatureCastsFound(List<Feed> featureCastForFeeds);

        public void onFeatureCastError();
    }


}
