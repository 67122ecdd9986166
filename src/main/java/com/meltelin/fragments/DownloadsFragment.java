/*
 * Lists the user's local downloads from the downloads table in two groups, finished and not yet
 * finished, and polls while downloads remain. A main-thread Handler drives the loop:
 * updateDownloadsList rebuilds the adapter from the database and queues message 1 after
 * DOWNLOAD_CHECK ms. Each message runs checkDownloads, which refreshes rows, starts the download
 * service when needed and queues again while casts are pending, and rebuilds the list when the
 * downloaded count differs from the last rebuild. Lifecycle, swipe refresh, network callbacks and
 * the delete action all re-enter updateDownloadsList, while onPause and onDestroy drop queued
 * messages. initView must run first, because the update and toolbar methods use the views it
 * binds.
 */
package com.meltelin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.DownloadManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.Widgets.NetworkStatusIndicator;
import com.meltelin.adapters.BTDownloadAdapter;
import com.meltelin.adapters.HeaderItemDecoration;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.db.model.Cast;
import com.meltelin.http.model.Communication;
import com.meltelin.http.model.LinkInfo;
import com.meltelin.service.NewDownloadService;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadsFragment extends Fragment implements View.OnClickListener, BTDownloadAdapter.ActionListener, SwipeRefreshLayout.OnRefreshListener, NetworkStatusIndicator.NetworkConnectivityStatusListner {

    /**
     * Delay in milliseconds between polling passes, passed to sendEmptyMessageDelayed.
     */
    private static final int DOWNLOAD_CHECK = 2000;

    private RecyclerView feedsList;
    private BTDownloadAdapter downloadsAdapter;
    private SwipeRefreshLayout refreshFeeds;
    private Toolbar toolbar;
    private TextView toolbarTextView;
    private TextView noFeedsText;
    private TextView notLoggedIn;
    private Button logInButton;

    /**
     * Number of downloaded casts at the last rebuild; when a download completes, the table count
     * moves from say 3 to 4, downloadedCountChanged sees the difference and the list is rebuilt.
     */
    private int downloadedCount;

    /**
     * Bound to the main looper so checkDownloads can touch views; message code 1 is the only one
     * queued or removed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                checkDownloads();
            } catch (Exception e) {
                // If checkDownloads throws before it re-queues, polling stops until the next
                // updateDownloadsList call starts it again.
                DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::handleMessage", e, getContext());
            }
        }
    };

    /**
     * Reads the global airplane-mode setting, treating a missing value as 0 (off) and any nonzero
     * value as on.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }


    private void initView(View view) {
        toolbarTextView = view.findViewById(R.id.toolbar_title);
        feedsList = view.findViewById(R.id.feeds_list);
        refreshFeeds = view.findViewById(R.id.swiperefresh);
        refreshFeeds.setOnRefreshListener(this);

        toolbar = view.findViewById(R.id.toolbar);
        // The title is set again in onResume so it is restored whenever the fragment returns.
        updateToolbarTitle(getString(R.string.download_tab_title));
        refreshFeeds = view.findViewById(R.id.swiperefresh);
        noFeedsText = view.findViewById(R.id.txtMessage);
        notLoggedIn = view.findViewById(R.id.logInSignUpTextView);
        logInButton = view.findViewById(R.id.login_toolbar_button);
        logInButton.setOnClickListener(this);

        // Both connectivity callbacks below rebuild the list, so a change in network state
        // refreshes what is shown.
        NetworkStatusIndicator networkStatusIndicator = view.findViewById(R.id.network_status);
        networkStatusIndicator.setNetworkConnectivityStatusListner(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // If inflation or binding fails, the error is reported and the method may return null
            // or a partly bound view.
            view = inflater.inflate(R.layout.channels, container, false);
            initView(view);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreateView", e, "Error while showing downloads. Something went wrong.", getContext());
        }
        return view;
    }

    /**
     * Called from the handler on every polling tick; row progress is redrawn first, then the
     * decisions to continue polling and to rebuild are made independently.
     */
    private void checkDownloads() {
        if (downloadsAdapter != null) {
            downloadsAdapter.notifyDataSetChanged();
        }
        if (hasCastsToDownload()) {
            // The service is only started outside airplane mode and when it is not already
            // running, but the next check is queued in either case, so polling continues and can
            // start the service once airplane mode is turned off.
            if (getActivity() != null && !isAirplaneModeOn(getActivity()))
                if(!NewDownloadService.isRunning(getActivity())) {
                    DownloadManager.getInstance().initiateDownloadService();
                }
            // The loop only continues here while casts are pending. When the last one finishes,
            // pending becomes 0 but the downloaded count changes, so updateDownloadsList queues
            // one more pass, and that pass finds nothing pending and no change, so polling ends.
            handler.sendEmptyMessageDelayed(1, DOWNLOAD_CHECK);
        }
        if (downloadedCountChanged()) {
            updateDownloadsList();
        }
    }

    private boolean downloadedCountChanged() {
        // A null query result counts as no change, so no rebuild is triggered.
        List<Cast> downloaded = (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.downloaded));
        if (downloaded != null) {
            return downloadedCount != downloaded.size();
        } else {
            return false;
        }
    }

    /**
     * True when at least one cast is in either the downloading or the notDownloading state, which
     * are the two states still waiting for data.
     */
    private synchronized boolean hasCastsToDownload() {
        List<Cast> downloading = (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.downloading));
        List<Cast> notDownloading = (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(Cast.DownloadState.notDownloading));
        return (notDownloading != null && notDownloading.size() != 0) || (downloading != null && downloading.size() != 0) ? true : false;
    }

    private void updateDownloadsList() {
        // Clears any queued check so that this call and checkDownloads cannot leave two polling
        // chains running at once.
        handler.removeMessages(1);

        // The list is only built for a logged-in user, meaning a non-null token; otherwise the
        // adapter is left as it is and updateView shows the logged-out message.
        if (SharedPreferencesUtil.getUserToken() != null) {
            List<BTCommunication> newCommunications = new ArrayList<>();
            List<BTCommunication> downloadedCommunications = new ArrayList<>();
            List<Cast> casts = (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloads());
            Cast currentCast;
            BTCommunication currentBTCommunication;

            for (int i = 0; i < casts.size(); i++) {
                currentCast = casts.get(i);
                currentBTCommunication = convertCastToCommunication(currentCast);
                // Rows are split by state: downloaded rows go to one list, and every other state
                // goes to the pending list.
                if (currentBTCommunication.getDownloaded().equals(Cast.DownloadState.downloaded)) {
                    downloadedCommunications.add(currentBTCommunication);
                } else {
                    newCommunications.add(currentBTCommunication);
                }
            }

            // This count is stored for the next downloadedCountChanged comparison.
            downloadedCount = downloadedCommunications.size();
            initFeedAdapter(downloadedCommunications, newCommunications);
        }

        updateView();
        // A check is always queued, even when logged out or when nothing is pending;
        // checkDownloads then decides whether polling goes on.
        handler.sendEmptyMessageDelayed(1, DOWNLOAD_CHECK);
    }

    /**
     * Builds a display row from a cast and the communication reached through its vcr, copying
     * download progress, ID and state next to the talk metadata. Only downloaded casts are marked
     * openable.
     */
    private BTCommunication convertCastToCommunication(Cast cast) {
        BTCommunication btCommunication = new BTCommunication();

        btCommunication.setStatus("recorded");

        if (cast.getDownloaded() == Cast.DownloadState.downloaded) {
            btCommunication.setCanopen(true);
        }
        btCommunication.setVideoURL(cast.getUrl());
        btCommunication.setStatusCode(BTCommunication.CommunicationStatus.recorded);
        // The channel ID is stored as a string and parsed back to a long in onFeedClicked.
        btCommunication.setChannelID(String.valueOf(cast.getChannelID()));
        btCommunication.setDownloadProgress(cast.getPercents());
        btCommunication.setDownloadID(cast.getId());

        Communication communication = cast.getVcr().getCommunication();
        btCommunication.setCommID(String.valueOf(communication.getId()));
        btCommunication.setTitle(communication.getTitle());
        btCommunication.setAuthor(communication.getAuthor().getName());
        btCommunication.setDuration(communication.getDuration());
        btCommunication.setSummary(communication.getDescription());
        btCommunication.setDownloaded(cast.getDownloaded());
        btCommunication.setDate(communication.getStart());

        List<LinkInfo> linkInfoList = communication.getLinks();
        // The loop does not stop at the first match, so when several links are titled "preview"
        // the last one wins.
        for (LinkInfo linkInfo : linkInfoList) {
            if (linkInfo.getTitle() != null && linkInfo.getTitle().equals("preview")) {
                btCommunication.setPreviewImageURL(linkInfo.getHref());
            }
        }

        return btCommunication;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            // getView is null before onCreateView, so a visibility hint that arrives early is
            // ignored.
            if (isVisibleToUser && getView() != null) {
                if (Utility.isNetworkAvailable(getActivity())) {
                    updateDownloadsList();
                }
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::setUserVisibleHint", e, "Error while listing downloads. Something went wrong.", getContext());
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Resuming rebuilds the list and, through it, restarts the polling loop.
            updateDownloadsList();
            updateToolbarTitle(getString(R.string.download_tab_title));
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onResume", e, "Error while showing downloads. Something went wrong.", getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops polling while paused, because the handler is not tied to the lifecycle and
            // would otherwise keep firing.
            handler.removeMessages(1);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onPause", e, getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handler.removeMessages(1);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onDestroy", e, getContext());
        }
    }

    public void updateToolbarTitle(String title) {
        // The whole toolbar is hidden and only the separate title view is updated.
        toolbar.setVisibility(View.GONE);
        toolbarTextView.setText(title);
    }

    /**
     * Chooses one of three states: logged out (login prompt), logged in with no rows (empty
     * message), or the list itself. It also stops the swipe spinner in every case.
     */
    private void updateView() {
        refreshFeeds.setRefreshing(false);
        if (SharedPreferencesUtil.getUserToken() == null) {
            refreshFeeds.setVisibility(View.GONE);
            noFeedsText.setVisibility(View.GONE);
            Utility.setLoggedOutText(notLoggedIn, getString(R.string.downloads_public_msg), getContext());
            notLoggedIn.setVisibility(View.VISIBLE);
            logInButton.setVisibility(View.VISIBLE);
        } else if (downloadsAdapter.getCommunications() == null || downloadsAdapter.getCommunications().size() == 0) {
            refreshFeeds.setVisibility(View.GONE);
            noFeedsText.setVisibility(View.VISIBLE);
            noFeedsText.setText(R.string.null_download_msg);
            notLoggedIn.setVisibility(View.GONE);
            logInButton.setVisibility(View.GONE);
        } else {
            refreshFeeds.setVisibility(View.VISIBLE);
            noFeedsText.setVisibility(View.GONE);
            notLoggedIn.setVisibility(View.GONE);
            logInButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.login_toolbar_button:
                    Utility.showLogInScreen(getContext());
                    break;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick", e, getContext());
        }
    }

    /**
     * The first call creates the adapter and attaches it together with the header decoration.
     * Later calls reuse it through clearAll, so the decoration is added only once. An empty list
     * is not passed on, so a section with no rows is never set.
     */
    private void initFeedAdapter(List<BTCommunication> downloadedList, List<BTCommunication> toBeDownloadedCommunications) {
        if (downloadsAdapter == null) {
            downloadsAdapter = new BTDownloadAdapter(getActivity());
            downloadsAdapter.setListener(this);
            feedsList.addItemDecoration(new HeaderItemDecoration(feedsList, downloadsAdapter));
            feedsList.setAdapter(downloadsAdapter);
        } else {
            downloadsAdapter.clearAll();
        }

        if (toBeDownloadedCommunications != null && !toBeDownloadedCommunications.isEmpty()) {
            downloadsAdapter.setDownloadingCommunications(toBeDownloadedCommunications);
        }
        if (downloadedList != null && !downloadedList.isEmpty()) {
            downloadsAdapter.setDownloadedCommunications(downloadedList);
        }

        // The adapter combines the sections through refreshList before the redraw is requested.
        downloadsAdapter.refreshList();

        downloadsAdapter.notifyDataSetChanged();
    }
    private void sortCommunications(List<BTCommunication> totalCommunications) {
    }

    @Override
    public void listChanged() {

    }

    @Override
    public void onFeedClicked(BTCommunication item) {
        try {
            // The analytics value comes from the channel ID string, and a NumberFormatException
            // falls into the catch below.
            Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS), getString(R.string.ACTION_SHOW_DETAILS),
                    item.getTitle(), Long.parseLong(item.getChannelID()));

            BTFeedDetailsActivity.load(getActivity(), item);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onChannelClicked", e, "Unable to show communication details for selected download. Something went wrong.", getContext());
        }
    }


    @Override
    public void onOptionsClick(BTCommunication communication, MenuItem item) {
        try {
            // Only the delete-download action rebuilds the list, but every menu action is reported
            // to analytics.
            if (item.getItemId() == R.id.menu_item_detele_download) {
                updateDownloadsList();
            }
            Utility.notifyAnalyticsForAction(getContext(), item, communication, false);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onChannelClicked", e, "Unable perform action for selected communication. Something went wrong.", getContext());
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh rebuilds from the database, and updateView then clears the spinner.
        updateDownloadsList();
    }

    @Override
    public void networkAvailable() {
        updateDownloadsList();
    }

    @Override
    public void networkNotAvailable() {
        updateDownloadsList();
    }
}
