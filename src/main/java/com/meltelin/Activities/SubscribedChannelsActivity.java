/*
 * Shows the user's subscribed channels one page at a time in a RecyclerView. getChannels advances
 * pageNumber and queues a SubscribedChannelsService. onRequestSuccess parses the JSON reply and
 * hands the page to the adapter through setChannels. The adapter asks for more pages through
 * onLoadNextChannelPage. A failed request steps pageNumber back so the same page is asked for
 * again. updateView refreshes the list, hides the progress bar when offline, and toggles the
 * empty-state text, and the network indicator callbacks re-run it.
 */
package com.meltelin.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelin.Constants;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebHttp.ISingleton;
import com.meltelin.WebServices.SubscribedChannelsService;
import com.meltelin.Widgets.NetworkStatusIndicator;
import com.meltelin.adapters.SubscribedChannelAdapter;
import com.meltelin.http.model.Channel;
import com.meltelin.http.model.SubscribedResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribedChannelsActivity extends AppCompatActivity implements SubscribedChannelAdapter.ActionListener,
        IHttpRequestStatusReceiver, ISingleton, NetworkStatusIndicator.NetworkConnectivityStatusListner {

    SubscribedChannelAdapter channelAdapter;
    RecyclerView channelListRecyclerView;
    /**
     * Starts empty and is given to the adapter in initViews. onRequestSuccess reads it to tell
     * whether any page has brought channels.
     */
    List<Channel> subscribedChannels = new ArrayList<Channel>();
    private TextView noFeedsText;
    /**
     * Only ever set to true, in onRequestSuccess, and nothing here sets it back.
     */
    private boolean noChannels;
    /**
     * Comes from the latest response, and the adapter's loading-complete flag is set to its
     * negation.
     */
    private boolean hasNextPage = false;
    /**
     * Holds the last page requested. Starting at 0 means the first request asks for page 1.
     */
    private int pageNumber = 0;

    /**
     * initViews runs before getChannels so that channelAdapter exists before updateView and
     * onRequestFailure use it without a null check.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_subscribed_channels);
            initViews();
            getChannels();
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onCreate", e, this);
        }
    }

    private void initViews() {
        noFeedsText = findViewById(R.id.no_feeds);
        channelListRecyclerView = findViewById(R.id.subscribed_channel_feed);
        NetworkStatusIndicator networkIndicator = findViewById(R.id.network_status);
        networkIndicator.setNetworkConnectivityStatusListner(this);

        initChannelFeedAdapter(subscribedChannels);
    }

    /**
     * The first call creates the adapter with loading marked complete, so nothing is fetched
     * through it until a response updates the flag. Later calls hand the list to the existing
     * adapter.
     */
    private void initChannelFeedAdapter(List<Channel> channelList) {
        if (channelAdapter == null) {
            channelAdapter = new SubscribedChannelAdapter(this, channelList, true);
            channelAdapter.setLoadingComplete(true);
            channelAdapter.setListener(this);
            channelListRecyclerView.setAdapter(channelAdapter);
        } else {
            channelAdapter.setChannels(channelList);
        }
        updateView();
    }

    private void updateView() {
        try {
            channelAdapter.notifyDataSetChanged();

            // When offline, getChannels queues nothing, so no response would ever hide the
            // progress bar; it is hidden here instead.
            if (!Utility.isNetworkAvailable(this)) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
            if (noChannels) {
                noFeedsText.setVisibility(View.VISIBLE);
                setEmptyfeedText();
            } else {
                noFeedsText.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::updateView", exception, this);
        }
    }

    /**
     * Sets the empty-state message from R.string.null_channel_subscribed_msg, and updateView calls
     * it each time noChannels is true.
     */
    private void setEmptyfeedText() {
        SpannableString spannableString = new SpannableString(getString(R.string.no_feeds_text));
        ClickableSpan knowledgeFeed = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BTWebViewActivity.load(SubscribedChannelsActivity.this, getString(R.string.base_url), getString(R.string.knowledge_feed_text));
            }
        };
        spannableString.setSpan(knowledgeFeed, 60, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noFeedsText.setText(getString(R.string.null_channel_subscribed_msg));
    }

    /**
     * Does nothing when offline, so pageNumber stays the same. Example: the first call moves
     * pageNumber from 0 to 1 and requests page 1 at HIGH priority with this activity as the status
     * receiver.
     */
    private void getChannels() {
        if (Utility.isNetworkAvailable(this)) {
            HttpRequestQueue.getInstance().setNetworkAvailable(true);
            pageNumber = pageNumber + 1;
            SubscribedChannelsService subscribedChannelsService = new SubscribedChannelsService(this);
            subscribedChannelsService.setPage(pageNumber);
            subscribedChannelsService.setHttpRequestStatusReceiver(this);
            HttpRequestQueue.getInstance().addHttpRequest(subscribedChannelsService, HttpRequest.Priority.HIGH);
        }
    }

    /**
     * A response with hasNextPage true leaves the adapter's loading-complete flag false, and false
     * marks it complete. The branch that creates a new adapter runs only if initViews did not
     * create one.
     */
    private void setChannels(SubscribedResponse subscribedResponse) {
        hasNextPage = subscribedResponse.hasNextPage();
        if (channelAdapter == null) {
            channelAdapter = new SubscribedChannelAdapter(this, subscribedResponse.getChannels());
            channelAdapter.setLoadingComplete(!hasNextPage);
            channelAdapter.setListener(this);
            channelListRecyclerView.setAdapter(channelAdapter);
        } else {
            // The adapter appends this page to its list, which is subscribedChannels itself.
            channelAdapter.setChannels(subscribedResponse.getChannels());
            channelAdapter.setLoadingComplete(!hasNextPage);
        }
        updateView();
    }

    /**
     * Called by the adapter for more data, and it advances to the next page through getChannels.
     */
    @Override
    public void onLoadNextChannelPage() {
        getChannels();
    }

    /**
     * Opens ChannelDetails with the channel ID as a String extra and this screen as REQUEST_FROM,
     * but only when online. Offline it shows the network error dialog instead.
     */
    @Override
    public void onChannelClicked(Channel channel) {
        try {
            if (Utility.isNetworkAvailable(this)) {
                Intent intent = new Intent(this, ChannelDetails.class);
                intent.putExtra("CHANNEL_ID", String.valueOf(channel.getId()));
                intent.putExtra("REQUEST_FROM", Constants.REQUEST_FROM.SUBSCRIBED_CHANNEL_ACTVITY);
                startActivity(intent);
            } else {
                Utility.showErrorDialogNetworkNotAvailable(this);
            }
        } catch (Exception exception) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onChannelClicked", exception, this);
        }
    }

    @Override
    public void onCommunicationStatusChanged(Channel channel) {

    }

    @Override
    public void onOptionsClick(Channel channel, MenuItem menuItem) {

    }

    @Override
    public void onRequestPreExecute(HttpRequest request) {
    }

    /**
     * getProcessedObject is cast to a String and parsed as JSON. Only JSONException is caught, so
     * any other exception escapes this method. The progress bar is hidden after any successful
     * request, not just channel requests.
     */
    @Override
    public void onRequestSuccess(HttpRequest request) {
        try {
            if (request instanceof SubscribedChannelsService) {
                String response = (String) request.getProcessedObject();

                SubscribedResponse subscribedResponse = SubscribedResponse.fromJSONObject(new JSONObject(response));

                setChannels(subscribedResponse);
                // The empty state shows only when this page is empty and subscribedChannels is
                // empty too, so no page has brought any channel.
                if (subscribedResponse.getChannels().isEmpty() && subscribedChannels.isEmpty()) {
                    noChannels = true;
                    updateView();
                }
            }
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
        } catch (JSONException exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onRequestSuccess", exception, this);
        }
    }

    /**
     * Undoing the increment makes the next getChannels ask for the same page again. For example, a
     * failed page 2 sets pageNumber back to 1, so the retry asks for page 2.
     */
    @Override
    public void onRequestFailure(HttpRequest request, int statusCode, String errorMsg) {
        try {
            if (request instanceof SubscribedChannelsService) {
                pageNumber = pageNumber - 1;
            }
            channelAdapter.setLoadingComplete(!hasNextPage);
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
            updateView();
        } catch (Exception exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onRequestFailure", exception, this);
        }
    }

    @Override
    public void onRequestPostExecute(HttpRequest request) {

    }

    @Override
    public void onRequestProgressUpdate(HttpRequest request, int progress) {

    }

    /**
     * Only refreshes the view, and does not re-request channels.
     */
    @Override
    public void networkAvailable() {
        updateView();
    }

    @Override
    public void networkNotAvailable() {
        updateView();
    }
}
