/*
 * Shows the signed-in user's favourite webinars and channels, read from the local database, in two
 * tabs that swap which RecyclerView is visible. Each reload goes through updateFavoriteList, which
 * sorts stored communications into live, upcoming and recorded sections for the sectioned adapter
 * and loads stored channels for the channel adapter. It then lets updateView choose between the
 * list, an empty-list message and a login prompt. Reloads happen on resume, when the fragment
 * becomes visible, after a remove-from-favourite menu action, and when the DatabaseUpdateManager
 * this fragment registers with reports a finished update. currentListType and the two counts are
 * the shared state updateView reads to decide what to show.
 */
package com.meltelin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.ChannelDetails;
import com.meltelin.Constants;
import com.meltelin.Helper.DatabaseUpdateManager;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebServices.SubscribedChannelsService;
import com.meltelin.adapters.BTFeedAdapter;
import com.meltelin.adapters.ChannelAdapter;
import com.meltelin.adapters.HeaderItemDecoration;
import com.meltelin.adapters.SectionFeedAdapter;
import com.meltelin.db.impl.BTChannelDBRequest;
import com.meltelin.db.impl.BTCommunicationDBRequest;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.http.model.Channel;
import com.meltelin.http.model.SubscribedResponse;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.ResourcesUtil;
import com.midenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance receives the callbacks of its own tab views, both adapters and the update manager,
 * so every reload path ends in the same methods.
 */
public class BTFavoritesFragment extends Fragment implements View.OnClickListener,
        BTFeedAdapter.ActionListener,
        SectionFeedAdapter.ActionListener,
        ChannelAdapter.ActionListener,
        DatabaseUpdateManager.UpdateStatusListener {
    /**
     * Both adapters are created on the first load that reaches them and reused afterwards, with
     * only their contents replaced.
     */
    private ChannelAdapter channelAdapter;
    private SectionFeedAdapter webinarAdapter;
    private View tabWebinarLine;
    /**
     * Bound to the channels tab's underline view; onClick colours it together with tabWebinarLine
     * so exactly one underline carries the theme colour.
     */
    private View tabRecordedLine;
    private Toolbar toolbar;
    private TextView toolbarTextView;
    private RecyclerView webinarRecyclerView;
    private RecyclerView channelRecyclerView;
    private TextView tabWebinars;
    private TextView tabChannels;
    /**
     * Sum of the three section sizes from the last reload; it is not reset when the user token is
     * missing, but updateView checks the token before reading it.
     */
    private int favoriteWebinarcount = 0;
    private int favoriteChannelcount = 0;
    private DatabaseUpdateManager databaseUpdateManager;
    /**
     * Holds "ALL_WEBINAR_STATUS" or "CHANNEL", set by the tab clicks and compared by string
     * equality in updateView to pick which empty message applies; the webinar tab is the starting
     * state.
     */
    private String currentListType = "ALL_WEBINAR_STATUS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.favorite_fragment, container, false);
            initView(view);
            // Registration comes after the views exist, because update callbacks reload lists into
            // these views; the callbacks still check getView() themselves.
            initDBUpdate();
            return view;
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(
                    getClass().getSimpleName() + "::onCreateView", e, "Unable to load favorites. Something went wrong.", getContext());
        }

        return null;
    }

    private void initDBUpdate() {
        // The manager comes from a shared getInstance, and this fragment is set as the receiver of
        // its status callbacks.
        databaseUpdateManager = DatabaseUpdateManager.getInstance(getContext());
        databaseUpdateManager.setmUpdateStatusListener(this);
    }

    private void initView(View view) {
        toolbarTextView = (TextView) view.findViewById(R.id.toolbar_title);
        webinarRecyclerView = (RecyclerView) view.findViewById(R.id.feeds_list);
        channelRecyclerView = (RecyclerView) view.findViewById(R.id.channel_list);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tabWebinars = (TextView) view.findViewById(R.id.tab_webinars);
        tabWebinars.setOnClickListener(this);
        tabChannels = (TextView) view.findViewById(R.id.tab_channels);
        tabChannels.setOnClickListener(this);
        tabWebinarLine = view.findViewById(R.id.webinar_tabline);
        tabRecordedLine = view.findViewById(R.id.channels_tabline);
        // The title is set here and again on every resume.
        updateToolbarTitle(getString(R.string.favourite_tab_title));
    }

    private void updateFavoriteList() {
        // Without a user token nothing is loaded and the adapters keep whatever they held before;
        // updateView still runs below to show the login prompt.
        if (SharedPreferencesUtil.getUserToken() != null) {
            List<BTCommunication> liveCommunications = new ArrayList<>();
            List<BTCommunication> upcomingCommunications = new ArrayList<>();
            List<BTCommunication> recordedCommunications = new ArrayList<>();

            // executeDBRequest returns an untyped result, cast here to the stored communication
            // list.
            List<BTCommunication> favoritesCommunications = (List<BTCommunication>) DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.GetAllCommunication());
            for (BTCommunication communication : favoritesCommunications) {
                // Each communication needs a non-null status; a status other than the three
                // checked here lands in no section and is not counted.
                if (communication.getStatus().equals("live"))
                    liveCommunications.add(communication);
                else if (communication.getStatus().equals("upcoming"))
                    upcomingCommunications.add(communication);
                else if (communication.getStatus().equals("recorded")) {
                    // Only recorded items get this URL, built from the base URL plus channel and
                    // communication ids; channel "12" and communication "345" give base +
                    // "/webcast/12/345".
                    communication.setChannelWebcastUrl(ResourcesUtil.getBaseUrl() + "/webcast/" +
                            communication.getChannelID() + "/" + communication.getCommID());
                    recordedCommunications.add(communication);
                }
            }

            // Counts only the sorted items, so 2 live, 0 upcoming and 3 recorded give 5, and
            // stored items with other statuses do not stop the empty message.
            favoriteWebinarcount = liveCommunications.size() + upcomingCommunications.size() + recordedCommunications.size();

            // Webinars are refilled before channels are read, and both finish before updateView
            // decides what to show.
            initFeedAdapter(liveCommunications, upcomingCommunications, recordedCommunications);
            List<Channel> favoritesChannels = (List<Channel>) DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.GetAllChannelIfo());
            initChannelFeedAdapter(favoritesChannels);
        }
        updateView();
    }

    private void initChannelFeedAdapter(List<Channel> channels) {
        // The first call builds the adapter with the extra true flag and attaches it; later calls
        // only hand over the new list.
        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter(getActivity(), channels, true);
            channelAdapter.setListener(this);
            channelRecyclerView.setAdapter(channelAdapter);
        } else {
            channelAdapter.setChannels(channels);
        }
        // An empty channel list gives 0, which makes updateView show the no-channels message while
        // the channel tab is selected.
        favoriteChannelcount = channels.size();
        channelAdapter.notifyDataSetChanged();
        updateView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            // The hint can arrive before onCreateView has built the views; in that case nothing
            // reloads here and onResume does it later.
            if (isVisibleToUser && getView() != null) {
                updateFavoriteList();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(
                    getClass().getSimpleName() + "::setUserVisibleHint", e, "Unable to show favorites. Something went wrong.", getContext());
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Reloading on every resume picks up favourites changed on other screens without a
            // separate signal.
            updateFavoriteList();
            updateToolbarTitle(getString(R.string.favourite_tab_title));
        } catch (Exception e) {
            e.printStackTrace();
            DiagnosisManager.ReportErrorWithPrompt(
                    getClass().getSimpleName() + "::onResume", e, "Unable to show favorites. Something went wrong.", getContext());
        }
    }

    public void updateToolbarTitle(String title) {
        // The toolbar stays hidden every time; only its title text is kept current.
        toolbar.setVisibility(View.GONE);
        toolbarTextView.setText(title);
    }

    private void updateView() {
        View view = getView();
        // Views are looked up on each call, so this needs getView() to be non-null; the update
        // callbacks and the visibility hint check that before calling.
        LinearLayout container = (LinearLayout) view.findViewById(R.id.feed_container);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        TextView logInText = (TextView) view.findViewById(R.id.logInSignUpTextView);
        Button toolBarLoginButton = (Button) view.findViewById(R.id.login_toolbar_button);
        toolBarLoginButton.setOnClickListener(this);
        // The sub tabs are shown by default and hidden again only in the logged-out branch.
        view.findViewById(R.id.sub_tab).setVisibility(View.VISIBLE);
        // Checks run in priority order: login prompt, then the empty-webinars message on the
        // webinar tab, then the empty-channels message on the channel tab, else the list; logged
        // in with 0 webinars and 4 channels on the channel tab falls through to the list.
        if (SharedPreferencesUtil.getUserToken() == null) {
            container.setVisibility(View.GONE);
            txtMessage.setVisibility(View.GONE);
            Utility.setLoggedOutText(logInText, getString(R.string.favorites_public_msg), getContext());
            logInText.setVisibility(View.VISIBLE);
            toolBarLoginButton.setVisibility(View.VISIBLE);
            view.findViewById(R.id.sub_tab).setVisibility(View.GONE);
        } else if (favoriteWebinarcount == 0 && currentListType.equals("ALL_WEBINAR_STATUS")) {
            container.setVisibility(View.GONE);
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.null_favorite_msg);
            logInText.setVisibility(View.GONE);
            toolBarLoginButton.setVisibility(View.GONE);
        } else if (favoriteChannelcount == 0 && currentListType.equals("CHANNEL")) {
            container.setVisibility(View.GONE);
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(R.string.null_channel_msg);
            logInText.setVisibility(View.GONE);
            toolBarLoginButton.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            txtMessage.setVisibility(View.GONE);
            logInText.setVisibility(View.GONE);
            toolBarLoginButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.login_toolbar_button:
                    Utility.showLogInScreen(getContext());
                    break;
                case R.id.tab_webinars:
                    // The selected tab's underline gets the theme colour and the other goes white;
                    // the channel branch below swaps the two.
                    tabRecordedLine.setBackgroundColor(getResources().getColor(R.color.snow_white));
                    tabWebinarLine.setBackgroundColor(getResources().getColor(R.color.primary_theme_color));
                    currentListType = "ALL_WEBINAR_STATUS";
                    channelRecyclerView.setVisibility(View.GONE);
                    webinarRecyclerView.setVisibility(View.VISIBLE);
                    // currentListType is set before this call because updateView reads it to
                    // choose the empty message.
                    updateView();
                    break;
                case R.id.tab_channels:
                    tabRecordedLine.setBackgroundColor(getResources().getColor(R.color.primary_theme_color));
                    tabWebinarLine.setBackgroundColor(getResources().getColor(R.color.snow_white));
                    channelRecyclerView.setVisibility(View.VISIBLE);
                    webinarRecyclerView.setVisibility(View.GONE);
                    currentListType = "CHANNEL";
                    updateView();
                    // Starts a background refresh; when channelUpdateFinished or
                    // webinarUpdateFinished is called back, the favourite lists are reloaded.
                    databaseUpdateManager.startAllUpdates();
                    break;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick", e, getContext());
        }
    }

    private void sortCommunications(List<BTCommunication> communications) {
    }

    private void initFeedAdapter(List<BTCommunication> liveCommunications,
                                 List<BTCommunication> upcomingWebinars,
                                 List<BTCommunication> recordedCommunications) {

        // The header decoration is added only when the adapter is created, so repeated reloads do
        // not stack decorations on the RecyclerView.
        if (webinarAdapter == null) {
            webinarAdapter = new SectionFeedAdapter(getActivity());
            webinarAdapter.setListener(this);
            HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration(webinarRecyclerView, webinarAdapter);
            webinarRecyclerView.addItemDecoration(headerItemDecoration);
            webinarRecyclerView.setAdapter(webinarAdapter);
        } else {
            // Clearing first keeps a section that has become empty from showing rows from the
            // previous load.
            webinarAdapter.clearAll();
        }
        // Empty sections are skipped, so their setters are never called and a cleared section
        // stays empty.
        if (!liveCommunications.isEmpty())
            webinarAdapter.setLiveCommunications(liveCommunications, false);
        if (!upcomingWebinars.isEmpty())
            webinarAdapter.setUpcomingCommunications(upcomingWebinars, false);
        if (!recordedCommunications.isEmpty())
            webinarAdapter.setRecordedCommunications(recordedCommunications, false);

        // The adapter rebuilds its rows from the sections set above, then the RecyclerView is told
        // to redraw.
        webinarAdapter.refreshList();
        webinarAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCommunicationStatusChanged(BTCommunication communication) {

    }

    @Override
    public void onCommunicationStatusChanged(Channel channel) {
        // Do nothing
    }

    @Override
    public void onError() {
        // Do nothing
    }

    /**
     * The load-more and should-load queries all answer false, and the paging and status callbacks
     * take no action.
     */
    @Override
    public boolean onLoadMoreUpcomingWebinarsClick() {
        return false;
    }

    @Override
    public void onLoadNextPage() {

    }

    @Override
    public void onLoadNextChannelPage() {

    }

    @Override
    public boolean onShouldLoadNextLiveWebinars() {
        return false;
    }

    @Override
    public boolean onShouldLoadNextRecommendedWebinars() {
        return false;
    }

    @Override
    public boolean onShouldLoadNextRecordedWebinars() {
        return false;
    }

    @Override
    public void onChannelClicked(Channel channel) {
        try {
            // Connectivity is checked before the details screen opens; offline, a network error
            // dialog is shown instead.
            boolean isNetworkAvailable = Utility.isNetworkAvailable(getActivity());
            if (isNetworkAvailable) {
                Intent channelDetailsIntent = new Intent(getActivity(), ChannelDetails.class);
                // The numeric channel id is passed as a String extra.
                channelDetailsIntent.putExtra("CHANNEL_ID", String.valueOf(channel.getId()));
                channelDetailsIntent.putExtra("REQUEST_FROM", Constants.REQUEST_FROM.NAVIGATION_ACTVITY);
                startActivity(channelDetailsIntent);
            } else {
                Utility.showErrorDialogNetworkNotAvailable(getContext());
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(
                    getClass().getSimpleName() + "::onChannelClicked", e, getContext());
        }
    }

    @Override
    public void onOptionsClick(Channel channel, MenuItem item) {
        try {
            // Only the remove action triggers a reload, which rebuilds both lists from the
            // database; other menu items are ignored here.
            if (item.getItemId() == R.id.menu_item_remove_from_favorite) {
                updateFavoriteList();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(
                    getClass().getSimpleName() + "::onOptionsClick", e, getContext());
        }
    }

    @Override
    public void onFeedClicked(BTCommunication communication) {
        try {
            // The details screen is opened first; if the channel id is not numeric, parseLong then
            // throws and the error is reported by the catch after navigation has already started.
            BTFeedDetailsActivity.load(getActivity(), communication);
            Utility.sendEventToAnalytics(
                    getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS),
                    getString(R.string.ACTION_SHOW_DETAILS), communication.getTitle(), Long.parseLong(communication.getChannelID()));
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(
                    getClass().getSimpleName() + "::onChannelClicked", e, getContext());
        }
    }

    @Override
    public void onOptionsClick(BTCommunication communication, MenuItem item) {
        try {
            if (item.getItemId() == R.id.menu_item_remove_from_favorite) {
                updateFavoriteList();
            }
            // Analytics are sent for every menu item, after any reload the remove action caused.
            Utility.notifyAnalyticsForAction(getContext(), item, communication, false);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(
                    getClass().getSimpleName() + "::onOptionsClick", e, getContext());
        }
    }

    private void getChannels() {
        // Queues the subscribed-channels service on the shared request queue at high priority.
        SubscribedChannelsService subscribedChannelsService = new SubscribedChannelsService(getContext());
        HttpRequestQueue.getInstance().addHttpRequest(subscribedChannelsService, HttpRequest.Priority.HIGH);
    }

    private void setChannels(SubscribedResponse subscribedResponse) {
        // Unlike initChannelFeedAdapter, this builds the adapter with the two-argument constructor
        // from the server response's channel list.
        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter(getActivity(), subscribedResponse.getChannels());
            channelAdapter.setListener(this);
            channelRecyclerView.setAdapter(channelAdapter);
        } else {
            channelAdapter.setChannels(subscribedResponse.getChannels());
        }
        // Count comes from the response list, feeding the same empty-channel check in updateView.
        favoriteChannelcount = subscribedResponse.getChannels().size();
        channelAdapter.notifyDataSetChanged();
        updateView();
    }

    @Override
    public void webinarUpdateFinished() {
        // Called by DatabaseUpdateManager once the favourite webinars have been refreshed.
        if (getView() != null) {
            updateFavoriteList();
        }
    }

    @Override
    public void channelUpdateFinished() {
        // Same guard as webinarUpdateFinished: a finished channel update reloads both favourite
        // lists only while the fragment has a view.
        if (getView() != null) {
            updateFavoriteList();
        }
    }
}
