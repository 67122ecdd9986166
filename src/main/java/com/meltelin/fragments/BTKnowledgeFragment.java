/*
 * Shows a signed-in user's webinar feed in four sections (upcoming, live, recorded and
 * recommended) in a pull-to-refresh list, with separate logged-out, maintenance, empty and offline
 * states. Each section loads in two steps: a list request returns communications and a has-next
 * flag, then a details request for their channel-comm ids fills that section of the adapter and
 * updates the response cache. The loaders and the request callbacks share page counters, has-more
 * flags and per-section ready flags, and the refresh spinner stops only once upcoming, live and
 * recorded are all ready. updateView works out the screen's visibility from these fields and runs
 * after most state changes. A broadcast receiver is held for the fragment's life and reacts to
 * request-queue threshold events.
 */
package com.meltelin.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.BTWebViewActivity;
import com.meltelin.BTModels.BTFeedsResponse;
import com.meltelin.BTModels.RecommendedFeedResponse;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.ResponseCache;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebHttp.ISingleton;
import com.meltelin.WebServices.BTKnowledgeFeedService;
import com.meltelin.WebServices.FeedsDetailsService;
import com.meltelin.WebServices.RecommendedFeedsService;
import com.meltelin.Widgets.NetworkStatusIndicator;
import com.meltelin.Widgets.jobServices.JobServiceDispatcherUtility;
import com.meltelin.adapters.HeaderItemDecoration;
import com.meltelin.adapters.SectionFeedAdapter;
import com.meltelin.db.model.BTCommunication;
import com.midenex.utils.SharedPreferencesUtil;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Receives callbacks from its own HTTP requests, from adapter actions such as load-more and feed
 * clicks, from swipe refresh, from the login button and from network changes. Most of these
 * handlers wrap their work in try/catch and report failures through DiagnosisManager instead of
 * throwing.
 */
public class BTKnowledgeFragment extends Fragment implements IHttpRequestStatusReceiver, ISingleton,
        SectionFeedAdapter.ActionListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, NetworkStatusIndicator.NetworkConnectivityStatusListner {

    private SectionFeedAdapter feedsAdapter;
    private RecyclerView feedsList;
    private SwipeRefreshLayout refreshFeeds;
    private TextView noFeedsText;
    private TextView login_or_signup;
    private Button logInButton;
    /**
     * Set from the has-next flag of the latest list response of any section. hasFeeds uses it to
     * decide when an empty adapter means there are no feeds at all.
     */
    private boolean hasNextPage = true;
    private TextView toolbarTextView;
    private Toolbar toolbar;
    /**
     * Number of error prompts from handleAPIFailure now open. A new prompt appears only while this
     * is below 1.
     */
    private int visiblePopUps = 0;
    /**
     * Last page requested for each section. loadFeeds sets a counter to 0 and the loader adds 1
     * before building the request, so the first request asks for page 1.
     */
    private int upcomingPageNumber = 1;
    private int recordedPageNumber = 1;
    private int livePageNumber =1;
    private int recomeddedPageNumber=1;
    /**
     * Whether the server reported more pages for each section. These are passed to the adapter as
     * its show-more flag, and updateView shows the empty text only when all three are false.
     */
    private boolean hasMoreUpcoming,hasMoreRecorded,hasMoreLive;
    /**
     * Per-section completion flags. A section counts as ready once it is served from cache, once
     * it is found offline, once its list comes back empty, or once its details are placed in the
     * adapter.
     */
    private boolean isRecordedReady,isUpcomingReady,isLiveReady;
    private ProgressBar progressView;
    /**
     * True while a list or details request is outstanding. hasFeeds treats this as having feeds,
     * so the empty text is not shown during a load.
     */
    private boolean isLoadingFeeds;
    /**
     * Set by a 503 response and cleared by initFeeds and refreshAllFeeds. While it is true,
     * updateView shows only the maintenance layout.
     */
    private boolean isUnderMaintenace;
    private LinearLayout maintenaceView;
    /**
     * Registered in onCreate and unregistered in onDestroy, both through setUpWatchDogReceiver.
     */
    private final HttpWatchDogReceiver watchDogReceiver = new HttpWatchDogReceiver();

    /**
     * Builds the fragment with an empty arguments bundle. No arguments are read back.
     */
    public static BTKnowledgeFragment load() {
        BTKnowledgeFragment fragment = new BTKnowledgeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the threshold receiver on the host activity. If getActivity() returns null
        // here, nothing is registered.
        setUpWatchDogReceiver(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Any exception while inflating or wiring views is reported with a prompt and null is
        // returned, so no view is shown.
        try {
            View view = inflater.inflate(R.layout.fragment_home, container, false);
            initView(view);
            return view;
        } catch (Exception ex){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreateView",
                    ex, "Unable to load Home. Something went wrong.", getContext());
            return null;
        }
    }

    /**
     * Resets the maintenance and has-more state, redraws, binds the adapter, then starts
     * loadFeeds(false), which prefers cached sections. The progress bar stays visible only when
     * loadFeeds reports that none of upcoming, live and recorded is ready, meaning all three are
     * waiting on the network.
     */
    private void initFeeds(){
            isUnderMaintenace = false;
            this.hasMoreUpcoming = true;
            this.hasMoreRecorded = true;
            this.hasMoreLive = true;
            updateView();
            initFeedAdapter();
            boolean isFeedsLoading = loadFeeds(false);
            progressView.setVisibility(isFeedsLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            updateView();
            // Feeds load only for a signed-in user. Without a token, the updateView call above
            // alone produces the logged-out message and login button.
            if(SharedPreferencesUtil.getUserToken() != null)
                initFeeds();
        }catch (Exception ex){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onResume",
                    ex, "Unable to load feed. Something went wrong.", getContext());
        }
    }

    /**
     * Writes the title into the separate title text view and hides the toolbar widget itself.
     */
    public void updateToolbarTitle(String title) {
        toolbar.setVisibility(View.GONE);
        toolbarTextView.setText(title);
    }

    @Override
    public void onPause() {
        try {
            // Stops the spinner before pausing so it is not left running while the fragment is off
            // screen.
            refreshFeeds.setRefreshing(false);
            super.onPause();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onPause", e,getContext());
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Removes the receiver that was registered in onCreate.
            setUpWatchDogReceiver(false);
            super.onDestroy();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onDestroy", e, getContext());
        }
    }

    @Override
    public void onRequestProgressUpdate(HttpRequest request, int progress) {

    }

    @Override
    public void onRequestSuccess(HttpRequest request) {
        try {
            // Routes each completed request by type. List responses lead to a details request,
            // details responses fill the adapter, and recommended responses lead to a details
            // request of type recommended.
            if (request instanceof BTKnowledgeFeedService) {
                onBTKnowledgeFeedServiceRequestSuccess(request);
            }
            if (request instanceof FeedsDetailsService) {
                onFeedsDetailsServiceRequestSuccess(request);
            }
            if (request instanceof RecommendedFeedsService){
                RecommendedFeedResponse recommendedFeedResponse =
                        new RecommendedFeedResponse((JSONObject) request.getProcessedObject());
                // An empty recommended page ends loading at once, with no details request.
                if(!recommendedFeedResponse.getCommunications().isEmpty()){
                    getFeedDetailsRecommendded(recommendedFeedResponse,
                            (((RecommendedFeedsService) request).getPageNumber()));
                }else{
                    isLoadingFeeds = false;
                    updateView();
                }
            }
        } catch (Exception ex){
            // A parse failure still clears the loading flag, so hasFeeds can report an empty list.
            isLoadingFeeds = false;
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onRequestSuccess",
                    ex, getContext());
        }
    }


    /**
     * True only when the adapter exists and holds at least one communication.
     */
    public boolean isFeedsAvailable() {
        return feedsAdapter != null && feedsAdapter.getCommunications().size() > 0;
    }

    /**
     * Handles the second step. It caches the processed JSON under the section name, passing true
     * for pages after the first, then hands the communications to that section of the adapter. The
     * last argument to updateList is true only for page 1.
     */
    private void onFeedsDetailsServiceRequestSuccess(HttpRequest request) {
        try {
            // Cleared first so that hasFeeds and updateView see the load as finished even when the
            // response is empty.
            isLoadingFeeds = false;
            if (request instanceof FeedsDetailsService) {
                ResponseCache.update(getActivity(), ((FeedsDetailsService) request).getTypeOfWebinar(),
                        (JSONObject) request.getProcessedObject(), ((FeedsDetailsService) request).getPageNumber() != 1);
            }
            BTFeedsResponse feedsResponse = new BTFeedsResponse((JSONObject) request.getProcessedObject());
            if (feedsResponse.getCommunications() != null && feedsResponse.getCommunications().size() > 0) {
                if (feedsAdapter != null) {
                    FeedsDetailsService serviceRequest = (FeedsDetailsService) request;
                    // A status that matches none of the four names is ignored. The recommended
                    // branch sets no ready flag, so it never holds back the spinner, and its
                    // show-more flag comes from shouldShowMoreRecommended rather than a server
                    // has-next flag.
                    if (serviceRequest.getTypeOfWebinar().equals("upcoming")) {
                            feedsAdapter.updateList(feedsResponse.getCommunications(), "upcoming"
                                    ,hasMoreUpcoming,serviceRequest.getPageNumber()==1);
                            isUpcomingReady = true;
                    }else if (serviceRequest.getTypeOfWebinar().equals("live")){
                        feedsAdapter.updateList(feedsResponse.getCommunications(),"live"
                                ,hasMoreLive,serviceRequest.getPageNumber()==1);
                        isLiveReady = true;
                    }
                    else if (serviceRequest.getTypeOfWebinar().equals("recorded")){
                        feedsAdapter.updateList(feedsResponse.getCommunications(),"recorded"
                                ,hasMoreRecorded,serviceRequest.getPageNumber()==1);
                        isRecordedReady = true;
                    }
                    else if (serviceRequest.getTypeOfWebinar().equals("recommended")){
                        feedsAdapter.updateList(feedsResponse.getCommunications(),"recommended"
                                ,shouldShowMoreRecommended(),serviceRequest.getPageNumber()==1);
                    }
                }
            }else{
                // An empty details response is reported with a prompt and leaves the section's
                // ready flag unchanged.
                DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName()+
                        "::FeedsDetailsService API :: KnowledgeFragment",null,
                        "Unable to load feed. Something went wrong.",getContext());
            }
            // The spinner stops only when all three main sections are ready. A later page of one
            // section is enough to stop it once the other two are already ready.
            if (isLiveReady && isRecordedReady && isUpcomingReady){
                refreshFeeds.setRefreshing(false);
            }
            updateView();
        } catch (Exception ex){
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onRequestSuccess::"+
                    "FeedsDetailsService::Exception occurred while getting API response" ,ex,getContext());
            // A response that cannot be parsed is handled like a failed request with code 200,
            // which raises the retry prompt.
            handleAPIFailure(200);
        }
    }

    /**
     * Recommended pages 1 to 3 keep a load-more option. Once page 4 has been requested, 4 < 4 is
     * false and the option is hidden.
     */
    private boolean shouldShowMoreRecommended(){
        return recomeddedPageNumber < 4;
    }

    /**
     * First step for upcoming, recorded and live. It stores that section's has-next flag, then
     * requests details for the returned communications, or marks the section ready at once when
     * the page is empty. Any other status changes only hasNextPage.
     */
    private void onBTKnowledgeFeedServiceRequestSuccess(HttpRequest request) {
        try {
            BTFeedsResponse feedsResponse = new BTFeedsResponse((JSONObject) request.getProcessedObject());
            hasNextPage = feedsResponse.isHasNext();
            if (((BTKnowledgeFeedService) request).getWebcastStatus().equals("upcoming")) {
                this.hasMoreUpcoming = feedsResponse.isHasNext();
                if(!feedsResponse.getCommunications().isEmpty()) {
                    getFeedDetails(feedsResponse, "upcoming",
                            (((BTKnowledgeFeedService) request).getPageNumber()));
                }else{
                    isUpcomingReady = true;
                }
            }else if (((BTKnowledgeFeedService) request).getWebcastStatus().equals("recorded")){
                this.hasMoreRecorded = feedsResponse.isHasNext();
                if(!feedsResponse.getCommunications().isEmpty()) {
                    getFeedDetails(feedsResponse, "recorded",
                            (((BTKnowledgeFeedService) request).getPageNumber()));
                }else{
                    isRecordedReady = true;
                }
            }else if (((BTKnowledgeFeedService) request).getWebcastStatus().equals("live")){
                this.hasMoreLive = feedsResponse.isHasNext();
                if(!feedsResponse.getCommunications().isEmpty()) {
                    getFeedDetails(feedsResponse, "live",
                            (((BTKnowledgeFeedService) request).getPageNumber()));
                }else{
                    isLiveReady = true;
                }
            }
            if (isLiveReady && isRecordedReady && isUpcomingReady){
                refreshFeeds.setRefreshing(false);
            }
            // The progress bar is hidden after any list response, even while its details request
            // is still pending.
            progressView.setVisibility(View.GONE);
            updateView();
        } catch (Exception e) {
            handleAPIFailure(200);
        }
    }


    /**
     * Queues a details request for the given communications. It carries the section name and page
     * number so onFeedsDetailsServiceRequestSuccess can route the result and tell page 1 apart
     * from later pages.
     */
    private void getFeedDetails(BTFeedsResponse feedsResponse, String status,int pageNumber) {
        isLoadingFeeds = true;
        FeedsDetailsService service = new FeedsDetailsService(getActivity());
        service.setWebCastIds(getWebCastIdsFromCommunications(feedsResponse));
        service.setTypeOfWebinar(status);
        service.setPageNumber(pageNumber);
        service.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(service, HttpRequest.Priority.HIGH);
    }

    /**
     * Same as getFeedDetails, with the section fixed to recommended and the ids taken from a
     * recommended response.
     */
    private void getFeedDetailsRecommendded(RecommendedFeedResponse feedsResponse, int pageNumber) {
        isLoadingFeeds = true;
        FeedsDetailsService service = new FeedsDetailsService(getActivity());
        service.setWebCastIds(getWebCastIdsForRecommendedCommunications(feedsResponse));
        service.setTypeOfWebinar("recommended");
        service.setPageNumber(pageNumber);
        service.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(service, HttpRequest.Priority.HIGH);
    }

    /**
     * Joins the ids as channel-comm pairs with a comma after each, and the regex ".$" then drops
     * the final character, which is that trailing comma. Example: channel 5 with comms 7 and 9
     * builds "5-7,5-9," and returns "5-7,5-9". An empty list yields an empty string.
     */
    private String getWebCastIdsForRecommendedCommunications(RecommendedFeedResponse feedsResponse) {
        StringBuilder webCastIds = new StringBuilder();
        for (BTCommunication comm : feedsResponse.getCommunications()) {
            webCastIds.append(comm.getChannelID() + "-" + comm.getCommID() + ",");
        }
        return webCastIds.toString().replaceFirst(".$","");
    }

    /**
     * Same joining rule as getWebCastIdsForRecommendedCommunications, applied to a list response.
     */
    private String getWebCastIdsFromCommunications(BTFeedsResponse feedsResponse) {
        StringBuilder webCastIds = new StringBuilder();
        for (BTCommunication comm : feedsResponse.getCommunications()) {
            webCastIds.append(comm.getChannelID() + "-" + comm.getCommID() + ",");
        }
        return webCastIds.toString().replaceFirst(".$","");
    }

    @Override
    public void onRequestFailure(HttpRequest request, int statusCode, String message) {
        try {
            // The failed page's counter moves back, so the next load asks for that page again.
            if (request instanceof BTKnowledgeFeedService) {
                String status = ((BTKnowledgeFeedService) request).getWebcastStatus();
                // The > 0 guard keeps each counter from going below zero.
                if (status.equals("upcoming") && upcomingPageNumber > 0) upcomingPageNumber--;
                else if (status.equals("recorded") && recordedPageNumber > 0) recordedPageNumber--;
                else if (status.equals("live") && livePageNumber > 0) livePageNumber--;
            } else if (request instanceof RecommendedFeedsService && recomeddedPageNumber > 0) {
                recomeddedPageNumber--;
            }
            progressView.setVisibility(View.GONE);
            // A 503 response switches to the maintenance layout and stops the spinner, with no
            // retry prompt.
            if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                refreshFeeds.setRefreshing(false);
                isUnderMaintenace = true;
                updateView();
                DiagnosisManager.ReportError(getClass().getSimpleName() +
                        "::onRequestFailure::" + message + "Error code " + statusCode + " " + request.getBaseUrl(), null, getContext());
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                refreshFeeds.setRefreshing(false);
                if (getActivity() != null)
                    Utility.logoutCurrentUser(getActivity());
                updateView();
                DiagnosisManager.ReportError(getClass().getSimpleName() +
                        "::onRequestFailure::" + message + "Error code " + statusCode + " " + request.getBaseUrl(), null, getContext());
            } else if (statusCode == HttpRequestQueue.QUEUE_OVERFLOW_ERROR_CODE) {
                //Do Nothing
            } else {
                // Any other status code goes to the retry prompt.
                handleAPIFailure(statusCode);
            }
        }catch (Exception e){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onRequestFailure", e,getContext());
        }
    }

    /**
     * Stops the spinner. If the network is up and no prompt is open, it shows a Cancel / Try again
     * prompt carrying the status code. Cancel only clears the count; Try again reruns initFeeds,
     * which prefers the cache.
     */
    private void handleAPIFailure(int statusCode) {
        refreshFeeds.setRefreshing(false);
        // The prompt is counted once it is shown, so a prompt that fails to show blocks no later one.
        if (visiblePopUps < 1 && Utility.isNetworkAvailable(getContext())) {
            Utility.showDialogWithOptions(getContext(),
                    "MelteLin",
                    "Error occurred while loading Webinars. Please try Again.",
                    "Cancel",
                    "Try again",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            visiblePopUps = 0;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The reload runs only if the network is available at the moment of
                            // the tap.
                            if (Utility.isNetworkAvailable(getActivity())) {
                                initFeeds();
                                visiblePopUps = 0;
                            }
                        }
                    }, statusCode);
            visiblePopUps++;
        }
        updateView();
    }

    /**
     * Looks up each view once and wires its listeners. The progress bar starts visible and the
     * maintenance layout starts hidden. Setting noFeedsText here is what isViewInitialised later
     * checks.
     */
    private void initView(View view) {
        this.refreshFeeds = view.findViewById(R.id.swiperefresh);
        refreshFeeds.setOnRefreshListener(this);
        this.feedsList = view.findViewById(R.id.feeds_list);
        this.noFeedsText = view.findViewById(R.id.txtMessage);
        this.login_or_signup = view.findViewById(R.id.login_or_signup);
        toolbarTextView = view.findViewById(R.id.toolbar_title);
        logInButton = view.findViewById(R.id.login_toolbar_button);
        logInButton.setOnClickListener(this);
        this.toolbar = view.findViewById(R.id.toolbar);
        progressView = view.findViewById(R.id.preload_progress_bar);
        progressView.setVisibility(View.VISIBLE);
        maintenaceView = view.findViewById(R.id.maintenance_lyaout);
        maintenaceView.setVisibility(View.GONE);
        Button retryMaintenanceMode = view.findViewById(R.id.maintenance_try_again);
        retryMaintenanceMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The maintenance retry shows the progress bar and reloads every section,
                // bypassing the cache.
                progressView.setVisibility(View.VISIBLE);
                refreshAllFeeds();
            }
        });
        NetworkStatusIndicator networkstatusInd = view.findViewById(R.id.network_status);
        networkstatusInd.setNetworkConnectivityStatusListner(this);
        updateToolbarTitle(getString(R.string.home_tab_title));
        updateView();
    }

    /**
     * Works out visibility in a fixed order. Maintenance overrides everything; otherwise a missing
     * token shows the login prompt; otherwise hasFeeds chooses between the list and the empty
     * state. Last, having no network disables pull-to-refresh whatever was decided before.
     */
    private void updateView() {
        if (isUnderMaintenace) {
            refreshFeeds.setVisibility(View.GONE);
            maintenaceView.setVisibility(View.VISIBLE);
        } else {
            maintenaceView.setVisibility(View.GONE);
            noFeedsText.setVisibility(View.GONE);
            if (SharedPreferencesUtil.getUserToken() == null) {
                this.noFeedsText.setVisibility(View.GONE);
                Utility.setLoggedOutText(login_or_signup, getString(R.string.home_public_msg), getContext());
                logInButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            } else {
                if (hasFeeds()) {
                    noFeedsText.setVisibility(View.GONE);
                    logInButton.setVisibility(View.GONE);
                    refreshFeeds.setEnabled(true);
                } else {
                    logInButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    // The empty text appears only when none of the three main sections has more
                    // pages. While any of them might, the area stays blank.
                    if(!hasMoreUpcoming && !hasMoreRecorded && !hasMoreLive) {
                        noFeedsText.setVisibility(View.VISIBLE);
                    }
                    refreshFeeds.setEnabled(false);
                }
            }
            if(!Utility.isNetworkAvailable(getContext())){
                refreshFeeds.setEnabled(false);
                progressView.setVisibility(View.GONE);
            }
            // The adapter is redrawn on each pass that does not end in maintenance.
            if (feedsAdapter != null)
                feedsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false in one case only: the adapter exists with a non-null empty list, nothing is
     * loading, and the latest list response had no next page. That case also writes the empty-feed
     * text, so the check has a side effect. It returns true while loading, when there is no
     * adapter, or when the list is null.
     */
    private boolean hasFeeds() {
        if (isLoadingFeeds) {
            return true;
        }else{
            if(feedsAdapter != null) {
               if (feedsAdapter.getCommunications() != null){
                    if (feedsAdapter.getCommunications().size() == 0 && !isLoadingFeeds && !hasNextPage){
                        setEmptyFeedText();
                        return false;
                    }else{
                        return true;
                    }
                }else{
                    return true;
                }
            }
            else{
                return true;
            }
        }
    }

    /**
     * For each main section, tries the cache unless ignoreCache is set. A cache miss with network
     * resets the page counter to 0 and requests page 1; a miss while offline marks the section
     * ready with nothing to show. Recommended takes the same path but sets no ready flag. Returns
     * true when at least one of upcoming, live and recorded is already ready.
     */
    private boolean loadFeeds(boolean ignoreCache) {
        // Starts the request queue before any request is added to it.
        HttpRequestQueue.getInstance().startSync(getContext());
        if (ignoreCache || !loadCacheFeeds("upcoming")) {
            if (Utility.isNetworkAvailable(getContext())) {
                this.isUpcomingReady = false;
                upcomingPageNumber = 0;
                loadMoreUpcomingFeeds();
            }else{
                this.isUpcomingReady=true;
            }
        }else{
            this.isUpcomingReady = true;
        }
        if (ignoreCache || !loadCacheFeeds("live")) {
            if (Utility.isNetworkAvailable(getContext())) {
                this.isLiveReady = false;
                livePageNumber = 0;
                loadMoreLiveFeeds();
            }else{
                this.isLiveReady=true;
            }
        }else{
            this.isLiveReady=true;
        }
        if (ignoreCache || !loadCacheFeeds("recorded")) {
            if (Utility.isNetworkAvailable(getContext())) {
                this.isRecordedReady = false;
                recordedPageNumber = 0;
                loadMoreRecorededFeeds();
            }else{
                this.isRecordedReady=true;
            }
        }else{
            this.isRecordedReady=true;
        }
        if(ignoreCache || !loadCacheFeeds("recommended")){
            if (Utility.isNetworkAvailable(getContext())) {
                this.recomeddedPageNumber = 0;
                loadMoreRecomeddedFeeds();
            }
        }
            // When no main section needs the network, for example all cached or all offline, the
            // spinner and progress bar are stopped here, because no callback will arrive to do it.
            if (isLiveReady && isRecordedReady && isUpcomingReady){
                refreshFeeds.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                updateView();
            }
        return isLiveReady || isRecordedReady || isUpcomingReady;
    }

    /**
     * Requests recommended page n with limit n×10 and n×5 promoted items, with promoted items set
     * to 20 from page 4 on. Example: page 2 asks for limit 20 and 10 promoted; page 4 asks for
     * limit 40 and 20 promoted. Without network or a token it returns false and leaves the counter
     * unchanged.
     */
    private boolean loadMoreRecomeddedFeeds() {
        if (Utility.isNetworkAvailable(getContext()) && SharedPreferencesUtil.getUserToken() != null) {
            recomeddedPageNumber +=1;
            RecommendedFeedsService service = new RecommendedFeedsService(getActivity());
            service.setPageNumber(recomeddedPageNumber);
            service.setLimit(recomeddedPageNumber * 10);
            if(recomeddedPageNumber <4) {
                service.setMaxPromoted(recomeddedPageNumber * 5);
            }else{
                service.setMaxPromoted(20);
            }
            service.setHttpRequestStatusReceiver(this);
            HttpRequestQueue.getInstance().addHttpRequest(service, HttpRequest.Priority.HIGH);
            isLoadingFeeds = true;
            return true;
        }
        return false;
    }


    /**
     * Advances the recorded counter and queues that page with 20 items. When offline it returns
     * false and changes no state.
     */
    private boolean loadMoreRecorededFeeds() {
        if (Utility.isNetworkAvailable(getContext())) {
            this.isLoadingFeeds = true;
            this.recordedPageNumber += 1;
            BTKnowledgeFeedService service = new BTKnowledgeFeedService(getActivity());
            service.setPageNumber(recordedPageNumber);
            service.setWebcastStatus("recorded");
            service.setPageSize(20);
            service.setHttpRequestStatusReceiver(this);
            HttpRequestQueue.getInstance().addHttpRequest(service, HttpRequest.Priority.HIGH);
            return true;
        }
        return false;
    }

    /**
     * Same as loadMoreRecorededFeeds for upcoming, with a page size of 10. The counter advances
     * before the request is queued, so the analytics event that reads it gets the page now in
     * flight.
     */
    private boolean loadMoreUpcomingFeeds() {
        if (Utility.isNetworkAvailable(getContext())) {
            this.isLoadingFeeds = true;
            this.upcomingPageNumber += 1;
            BTKnowledgeFeedService service = new BTKnowledgeFeedService(getActivity());
            service.setPageNumber(upcomingPageNumber);
            service.setWebcastStatus("upcoming");
            service.setPageSize(10);
            service.setHttpRequestStatusReceiver(this);
            HttpRequestQueue.getInstance().addHttpRequest(service, HttpRequest.Priority.HIGH);
            return true;
        }
        return false;
    }

    /**
     * Same as loadMoreRecorededFeeds for live, with a page size of 20.
     */
    private boolean loadMoreLiveFeeds() {
        if (Utility.isNetworkAvailable(getContext())) {
            this.isLoadingFeeds  = true;
            this.livePageNumber += 1;
            BTKnowledgeFeedService service = new BTKnowledgeFeedService(getActivity());
            service.setPageNumber(livePageNumber);
            service.setWebcastStatus("live");
            service.setPageSize(20);
            service.setHttpRequestStatusReceiver(this);
            HttpRequestQueue.getInstance().addHttpRequest(service, HttpRequest.Priority.HIGH);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the section can be shown without a request: either the adapter already
     * holds it, or a cached JSON with at least one communication was just loaded into it as page
     * 1. Live is loaded with show-more off and the others with it on. Returns false before the
     * adapter exists, when online with an expired cache, or when the cache is missing or empty.
     */
    private boolean loadCacheFeeds(String status) {
        //if offline or the cache is still valid, load from cache and return true if feeds exist
        if (feedsAdapter != null && (!Utility.isNetworkAvailable(getContext()) ||
                !ResponseCache.isCacheExpired(status))) {
            if (feedsAdapter.isFeedLoaded(status)) {
                return true;
            }
            JSONObject json = ResponseCache.loadJson(getContext(), status);
            if (json == null) {
                return false;
            }
            BTFeedsResponse feedsResponse = new BTFeedsResponse(json);
            if (feedsResponse.getCommunications() != null
                    && feedsResponse.getCommunications().size() > 0) {
                feedsAdapter.updateList(feedsResponse.getCommunications(), status, !status.equalsIgnoreCase("live"), true);
                return true;
            }
        }
        return false;
    }


    /**
     * Turns characters 60 to 80 of the no-feeds string into a link that opens the web view. The
     * string resource must be long enough to hold that range, or setSpan throws. A transparent
     * highlight keeps the tapped text from being coloured.
     */
    private void setEmptyFeedText() {
        SpannableString spannableString = new SpannableString(getString(R.string.no_feeds_text));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try{
                    BTWebViewActivity.load(getActivity(),getString(R.string.base_url),getActivity().getString(R.string.knowledge_feed_text));
                } catch (Exception e){
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick::subscribe", e,getContext());
                }
            }
        };
        spannableString.setSpan(clickableSpan, 60, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noFeedsText.setText(spannableString);
        noFeedsText.setMovementMethod(LinkMovementMethod.getInstance());
        noFeedsText.setHighlightColor(Color.TRANSPARENT);
    }


    /**
     * Registers the receiver for the two threshold actions, or unregisters it. Without an attached
     * activity it does nothing. A failure, such as unregistering a receiver that was never
     * registered, is reported rather than thrown.
     */
    private void setUpWatchDogReceiver(boolean register) {
        FragmentActivity parent = getActivity();
        if (parent == null)
            return;

        try {
            if (register) {
                final IntentFilter filter = new IntentFilter();
                filter.addAction("ExceedRequestThreshold");
                filter.addAction("ResetThreshold");
                parent.registerReceiver(this.watchDogReceiver, filter);
            } else
                parent.unregisterReceiver(this.watchDogReceiver);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onChannelClicked", e,
                    "Failed to register / unregister watchdog receiver.", getContext());
        }
    }

    /**
     * Opens the details screen first, then logs analytics with the channel ID parsed as a long. A
     * non-numeric ID throws only after the screen has already opened, and the error is just
     * reported.
     */
    @Override
    public void onFeedClicked(BTCommunication communication) {
        try {
            loadFeedDetails(communication);
            Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS),
                    getString(R.string.ACTION_SHOW_DETAILS),
                    communication.getTitle(), Long.parseLong(communication.getChannelID()));
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onChannelClicked", e,
                    "Unable to show feed details. Something went wrong.", getContext());
        }
    }

    @Override
    public void onOptionsClick(BTCommunication communication, MenuItem menuItem) {
        try{
            Utility.notifyAnalyticsForAction(getContext(),menuItem,communication,false);
        }catch(Exception ex){
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onOptionsClick", ex, getContext());
        }
    }

    /**
     * Analytics is sent only when a request was queued, labelled with the page number just
     * requested.
     */
    @Override
    public boolean onLoadMoreUpcomingWebinarsClick() {
        try {
            boolean isMoreUpcomingLoaded = loadMoreUpcomingFeeds();
            if (isMoreUpcomingLoaded) {
                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_DISCOVER),
                        getString(R.string.ACTION_LOAD_MORE_UPCOMING),
                        String.valueOf(upcomingPageNumber), -1L);
            }
            return isMoreUpcomingLoaded;
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onLoadMoreUpcomingWebinarsClick", e, getContext());
        }
        return false;
    }

    @Override
    public boolean onShouldLoadNextRecordedWebinars() {
        try{
            return loadMoreRecorededFeeds();
        }catch (Exception ex){
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onShouldLoadNextRecordedWebinars", ex,getContext());
        }
        return false;
    }

    @Override
    public boolean onShouldLoadNextLiveWebinars() {
        try {
            return loadMoreLiveFeeds();
        } catch (Exception ex) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onShouldLoadNextLiveWebinars", ex, getContext());
        }
        return false;
    }

    @Override
    public boolean onShouldLoadNextRecommendedWebinars() {
        try{
            boolean isMoreRecommendedLoaded = loadMoreRecomeddedFeeds();
            if(isMoreRecommendedLoaded) {
                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_DISCOVER),
                        getString(R.string.ACTION_SEE_MORE_RECOMMENDATIONS),
                        String.valueOf(recomeddedPageNumber),-1L);
            }
            return isMoreRecommendedLoaded;
        }catch (Exception ex){
            DiagnosisManager.ReportError(getClass().getSimpleName()+"::onShouldLoadNextRecommendedWebinars",ex,
                    getContext());
        }
        return false;
    }

    /**
     * On the adapter's error callback, reloads every section and bypasses the cache.
     */
    @Override
    public void onError() {
        refreshAllFeeds();
    }

    private void loadFeedDetails(BTCommunication communication) {
        BTFeedDetailsActivity.load(getActivity(), communication);
    }


    /**
     * Keeps an existing adapter across calls, but adds a new header decoration to the list on each
     * call.
     */
    private void initFeedAdapter() {
        if (this.feedsAdapter == null) {
            this.feedsAdapter = new SectionFeedAdapter(getActivity());
        }
        feedsAdapter.setListener(this);
        feedsList.addItemDecoration(
                new HeaderItemDecoration(feedsList,feedsAdapter));
        feedsList.setAdapter(feedsAdapter);
        feedsAdapter.notifyDataSetChanged();
    }

    /**
     * This method will be called when a refresh is requested by swipe.
     */
    @Override
    public void onRefresh() {
        try {
            refreshAllFeeds();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onRefresh", e,getContext());
        }
    }

    /**
     * Clears maintenance and reloads every section, bypassing the cache. Unlike initFeeds, it
     * keeps the has-more flags and does not rebind the adapter.
     */
    private void refreshAllFeeds() {
        isUnderMaintenace = false;
        loadFeeds(true);
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the toolbar login button is handled; clicks from other views are ignored.
            if (view.getId() == R.id.login_toolbar_button) {
                Utility.showLogInScreen(getContext());
            }
        }catch (Exception e){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick", e, getContext());
        }
    }

    @Override
    public void onRequestPreExecute(HttpRequest request) {

    }

    @Override
    public void onRequestPostExecute(HttpRequest request) {

    }

    /**
     * Stops the spinner when the page is hidden. It redraws when the page becomes visible, but
     * only after initView has run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            if(!isVisibleToUser && refreshFeeds != null){
                refreshFeeds.setRefreshing(false);
            }
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser && isViewInitialised()) {
                updateView();
            }
        } catch (Exception ex){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::setUserVisibleHint",
                    ex,"Unable to load Home. Something went wrong.",getContext());
        }
    }

    private boolean isViewInitialised() {
        return this.noFeedsText != null;
    }


    /**
     * With a token, coming online re-enables pull-to-refresh, starts the tracking job and reruns
     * initFeeds, while going offline disables refresh and hides the progress bar. Without a token
     * only updateView runs.
     */
    private void updateNetworkErrorMessage(boolean isNetworkAvailable) {
        if(SharedPreferencesUtil.getUserToken() != null) {
            if (isNetworkAvailable) {
                refreshFeeds.setOnRefreshListener(this);
                refreshFeeds.setEnabled(true);
                JobServiceDispatcherUtility.trackingJobService(getContext());
                initFeeds();
            } else {
                refreshFeeds.setEnabled(false);
                progressView.setVisibility(View.GONE);
            }
        }
        updateView();
    }

    @Override
    public void networkAvailable() {
        try {
            // The queue is told the network is back before initFeeds adds new requests.
            HttpRequestQueue.getInstance().setNetworkAvailable(true);
            updateNetworkErrorMessage(true);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::networkAvailable ", e, getContext());
        }
    }

    @Override
    public void networkNotAvailable() {
        try {
            updateNetworkErrorMessage(false);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::networkAvailable ", e, getContext());
        }
    }

    /**
     * Shows the heavy-traffic prompt only while the fragment is visible.
     */
    private void onThresholdExceed() {
        if (isVisible()) {
            DiagnosisManager.ReportErrorWithPrompt(getString(R.string.msg_heavy_traffic_error), null, getActivity(), HttpRequestQueue.QUEUE_OVERFLOW_ERROR_CODE);
        }
    }

    /**
     * After a threshold reset, reloads all sections only if the fragment is visible and a
     * pull-to-refresh is still spinning.
     */
    private void onThresholdReset() {
        if (isVisible()) {
            if (refreshFeeds != null && refreshFeeds.isRefreshing()) {
                refreshAllFeeds();
            }
        }
    }

    /**
     * Passes the two queue threshold broadcasts to the fragment's handlers. Being an inner class
     * lets it call those private methods directly.
     */
    public final class HttpWatchDogReceiver extends BroadcastReceiver {
        public HttpWatchDogReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts with no action are ignored, and action names are compared without regard
            // to case.
            if(Utility.isEmpty(action))
                return;

            if (action.equalsIgnoreCase("ExceedRequestThreshold")) {
                onThresholdExceed();
            } else if (action.equalsIgnoreCase("ResetThreshold")) {
                onThresholdReset();
            }
        }
    }
}
