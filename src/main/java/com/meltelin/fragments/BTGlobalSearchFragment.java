/*
 * Runs a search screen. The user types a query, and the keyboard's search action turns that text
 * into a BTSearchQuery. The query goes to a BTSearchQueryExecuiter, which reports back through
 * onRequestStart, onRequestFinish or onRequestFailure. The main shared state is activeQuery: it
 * holds the last query, and onRequestStart, an expired result and the close icon all clear it. Two
 * state functions read it: getHeaderControlsState chooses between the progress bar and the close
 * icon, and getCurrentState chooses between the helper text and the results list. Results appear
 * by binding a new SearchFeedsAdapter to the RecyclerView, and tapping one opens its details
 * screen.
 */
package com.meltelin.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.GlobalSearch.BTGlobalSearchEnums;
import com.meltelin.GlobalSearch.BTSearchQuery;
import com.meltelin.GlobalSearch.BTSearchQueryExecuiter;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.Widgets.NetworkStatusIndicator;
import com.meltelin.adapters.SearchFeedsAdapter;
import com.meltelin.db.model.BTCommunication;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

public class BTGlobalSearchFragment extends Fragment implements View.OnClickListener, BTSearchQueryExecuiter.AWSExecuiterListener,
        TextView.OnEditorActionListener, TextWatcher, SearchFeedsAdapter.OnSearchFeedClick,
        NetworkStatusIndicator.NetworkConnectivityStatusListner {
    /**
     * Header control states used only by getHeaderControlsState and updateUIOnCurrentState; they
     * are separate from the 1 and 2 container states that updateContainer switches on.
     */
    private static final int DEFAULT_STATE = 1001;
    private static final int CLOSE_STATE = 1002;
    private static final int LOADING_STATE = 1003;

    /**
     * A new executor is made on each onCreateView, so a recreated view does not reuse the previous
     * executor's running state.
     */
    private BTSearchQueryExecuiter btSearchQueryExecuiter;
    private Toolbar toolbar;
    private TextView toolbarTextView;
    private ProgressBar searchProgressBar;
    private EditText searchQueryText;
    private ImageView ivCloseIcon;
    private BTSearchQuery activeQuery;
    private LinearLayout errorContainer;
    private TextView errorMessage;
    private LinearLayout searchFeedContainer;
    private LinearLayout helperTextHolder;
    private RecyclerView searchedFeedsListView;
    private TextView webcastNotFoundView;

    public static BTGlobalSearchFragment load() {
        return new BTGlobalSearchFragment();
    }

    /**
     * If inflation or view setup throws, the error is reported and the method may return null, or
     * a view whose later fields are still unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_global_search, container, false);
            btSearchQueryExecuiter = new BTSearchQueryExecuiter();
            initView(rootView);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreateView", e, "Unable to load search. Something went wrong.", getContext());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            updateToolbarTitle("Search");
            // A stored query whose result has expired is dropped, so the screen does not show
            // stale results. A query that is still valid redraws the header.
            if (activeQuery != null) {
                if (activeQuery.getResult() != null && activeQuery.getResult().isExpired()) {
                    activeQuery = null;
                } else {
                    updateUIOnCurrentState();
                    // A recreated view has a list with no adapter yet.
                    if (searchedFeedsListView.getAdapter() == null) {
                        updateContainer();
                    }
                }
            } else {
                updateUIOnCurrentState();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onResume", e, "Unable to load search. Something went wrong.", getContext());
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onDestroy", e, getContext());
        }
    }

    /**
     * Clicks are dispatched by view id. Tapping the error message retries the search, and tapping
     * the helper area hides the keyboard.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            switch (id) {
                case R.id.close_icon:
                    onCloseClick();
                    break;

                case R.id.error_msg:
                    onSearchClick();
                    break;
                case R.id.search_text:
                    Utility.showSoftKeyboard(getActivity(), view.getWindowToken());
                    break;
                case R.id.search_helper_text_holder:
                    Utility.hideSoftKeyboard(getActivity(), view.getWindowToken());
                    break;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick", e, getContext());
        }
    }

    @Override
    public void onRequestStart() {
        // The error from an earlier attempt is hidden before this search's state is drawn.
        errorContainer.setVisibility(View.GONE);

        updateUIOnCurrentState();
        // The container is updated while activeQuery still holds the query just submitted. Only
        // afterwards is it cleared and the field disabled, so the text can't change while the
        // request runs.
        updateContainer();
        activeQuery = null;
        updateHeaderState(false);
    }

    /**
     * Enables or disables only the query field; the close icon and progress bar are handled by
     * updateUIOnCurrentState.
     */
    private void updateHeaderState(boolean isEnabled) {
        if (isEnabled) {
            searchQueryText.setEnabled(true);
        } else {
            searchQueryText.setEnabled(false);
        }
    }

    @Override
    public void onRequestFinish(BTSearchQuery query) {
        // Setting activeQuery before the updates lets getCurrentState see a finished query with a
        // result and bind the adapter.
        activeQuery = query;
        updateUIOnCurrentState();
        updateContainer();
        updateHeaderState(true);
        // A non-empty result list hides the "not found" label and binds the list. A null result, a
        // null list or an empty list shows the label instead.
        if (query.getResult() != null && query.getResult().getResult() != null &&
                query.getResult().getResult().size() > 0) {
            webcastNotFoundView.setVisibility(View.GONE);
            loadSearchResultfragment();
        } else {
            webcastNotFoundView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestFailure(BTSearchQuery query, int error, String reason) {
        // The error code is reported before any UI work, so it is logged even if the UI updates
        // below throw.
        DiagnosisManager.ReportError(getClass().getSimpleName() + "::onRequestFailure, errorCode:" + error, null, getContext(), error);
        try {
            updateUIOnCurrentState();
            updateContainer();
            updateHeaderState(true);
            errorContainer.setVisibility(View.VISIBLE);
            // Error 503 gets a maintenance message and the request queue's overflow code gets a
            // heavy-traffic message. Any other code gets a generic retry message, and tapping it
            // retries the search through onClick.
            if (error == HttpURLConnection.HTTP_UNAVAILABLE) {
                errorMessage.setText("Server under maintenance, please try again later. Downloaded content is available for viewing.");
            } else if (error == HttpRequestQueue.QUEUE_OVERFLOW_ERROR_CODE) {
                errorMessage.setText(getString(R.string.msg_heavy_traffic_error));
            } else {
                errorMessage.setText("Something went wrong, please try again");
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onRequestFailure", e, getContext());
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME search action is consumed. Other actions, or a failure during the search,
        // return false so the default editor handling goes ahead.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            try {
                Utility.hideSoftKeyboard(getActivity(), textView.getWindowToken());
                onSearchClick();
                return true;
            } catch (Exception e) {
                DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onEditorAction", e, getContext());
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each edit recomputes the header, so the close icon appears as soon as the field has text
        // and goes away when it is emptied.
        updateUIOnCurrentState();
    }

    /**
     * Must run before any update method, since they all dereference the views found here. The
     * fragment is registered as the field's editor, click and text listener and as the network
     * status listener.
     */
    private void initView(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbarTextView = (TextView) rootView.findViewById(R.id.toolbar_title);

        searchProgressBar = (ProgressBar) rootView.findViewById(R.id.search_progress);

        searchQueryText = (EditText) rootView.findViewById(R.id.search_text);
        searchQueryText.setOnEditorActionListener(this);
        searchQueryText.setOnClickListener(this);
        searchQueryText.addTextChangedListener(this);

        ivCloseIcon = (ImageView) rootView.findViewById(R.id.close_icon);
        ivCloseIcon.setOnClickListener(this);

        errorContainer = (LinearLayout) rootView.findViewById(R.id.error_container);
        errorMessage = (TextView) rootView.findViewById(R.id.error_msg);
        errorMessage.setOnClickListener(this);

        searchFeedContainer = (LinearLayout) rootView.findViewById(R.id.searched_feed_container);
        // This label will be used when activity is loaded first time or close clicked.
        helperTextHolder = (LinearLayout) rootView.findViewById(R.id.search_helper_text_holder);
        helperTextHolder.setOnClickListener(this);
        searchedFeedsListView = (RecyclerView) rootView.findViewById(R.id.searched_webcast_list);
        webcastNotFoundView = (TextView) rootView.findViewById(R.id.webcast_error);

        NetworkStatusIndicator networkStatusIndicator = (NetworkStatusIndicator) rootView.findViewById(R.id.network_status);

        networkStatusIndicator.setNetworkConnectivityStatusListner(this);
        updateToolbarTitle("Search");
        // On first creation activeQuery is null, so the helper text shows and the results
        // container is hidden.
        updateContainerViews();
    }

    /**
     * Update viewgroup related to container.
     */
    private void updateContainerViews() {
        // Depends only on whether a query is stored, not on whether it has results or is still
        // running.
        if (activeQuery == null) {
            helperTextHolder.setVisibility(View.VISIBLE);
            searchFeedContainer.setVisibility(View.GONE);
        } else {
            helperTextHolder.setVisibility(View.GONE);
            searchFeedContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new query.
     *
     * @return BTSearchQuery with attributes
     */
    private BTSearchQuery makeSearchQuery() {
        // Built from the trimmed field text, asking only for the "id" and "promoted" fields, with
        // order, segment, entity type and stats taken from the fixed getters below.
        // getHeaderControlsState also builds one on each header update to compare with
        // activeQuery.
        BTSearchQuery retval = new BTSearchQuery();
        retval.setQuery(searchQueryText.getText().toString().trim());
        Set<String> returnFields = new HashSet<String>();
        returnFields.add("id");
        returnFields.add("promoted");
        retval.setReturnFieldsList(returnFields);
        retval.setOrder(getResultOrder());
        retval.setSegment(getResultSegment());
        retval.setEntityType(getEntityType());
        retval.setStats(getResultStats());

        return retval;
    }

    //******************************//
    // Developer need to update Search entity type here.
    private BTGlobalSearchEnums.SearchEntityType getEntityType() {
        return BTGlobalSearchEnums.SearchEntityType.Feed;
    }

    //******************************//
    // Developer need to update ResultStates here.
    private BTGlobalSearchEnums.SearchResultStats getResultStats() {
        return BTGlobalSearchEnums.SearchResultStats.FeedKeywords;
    }

    //******************************//
    // Developer need to update Result Order here.
    private BTGlobalSearchEnums.SearchResultOrder getResultOrder() {
        return BTGlobalSearchEnums.SearchResultOrder.CommunicationRelevance;
    }

    //******************************//
    // Developer need to update result segment here.
    private BTGlobalSearchEnums.SearchResultSegment getResultSegment() {
        return BTGlobalSearchEnums.SearchResultSegment.CommunicationAny;
    }

    private void onSearchClick() {
        try {
            // Text that is empty or only whitespace shows a toast and starts no search.
            if (Utility.isEmpty(searchQueryText.getText().toString().trim())) {
                Toast.makeText(getActivity(), "Please provide search parameter", Toast.LENGTH_SHORT).show();
            } else {
                // The analytics event carries the trimmed query as its label and -1 as its value.
                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_DISCOVER), getString(R.string.ACTION_SEARCH_WEBCAST), searchQueryText.getText().toString().trim(), -1L);
                searchWebcast();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSearchClick", e, getContext());
        }
    }

    private void onCloseClick() {
        try {
            // Clearing the text fires afterTextChanged while activeQuery is still set. The
            // explicit update after clearing it redraws the header and container for the empty
            // state.
            searchQueryText.setText("");
            activeQuery = null;
            clearPreviousResults();
            updateUIOnCurrentState();
            updateContainer();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCloseClick", e, getContext());
        }
    }

    /**
     * The adapter stays attached and is only emptied and marked as done loading, so the list can
     * be refilled or replaced later.
     */
    private void clearPreviousResults() {
        webcastNotFoundView.setVisibility(View.GONE);
        SearchFeedsAdapter adapter = (SearchFeedsAdapter) searchedFeedsListView.getAdapter();
        if (adapter != null) {
            adapter.setLoadingComplete(true);
            adapter.clearResults();
        }
    }

    /**
     * Execute the search query.
     */
    private void searchWebcast() {
        // Old results are cleared first, so even an offline attempt leaves an empty list. In that
        // case the no-network error shows and activeQuery is left unchanged.
        clearPreviousResults();
        if (!Utility.isNetworkAvailable(getActivity())) {
            errorContainer.setVisibility(View.VISIBLE);
            errorMessage.setText(R.string.no_network_text);
            return;
        }

        // Only one query runs at a time; a second request while one is running gets a toast
        // instead. The listener is set again on each run.
        if (!btSearchQueryExecuiter.isRunning()) {
            activeQuery = makeSearchQuery();
            btSearchQueryExecuiter.setListener(this);
            btSearchQueryExecuiter.execuiteQuery(activeQuery, false);
        } else {
            Toast.makeText(getActivity(), "Please wait.. Search in progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This method will return UI state when clicked on headers controls.
     *
     * @return indicated state value.
     */
    private int getHeaderControlsState() {
        // Priority order: a running executor gives LOADING_STATE; otherwise text in the field, or
        // a stored query equal to a freshly built one, gives CLOSE_STATE; anything else gives
        // DEFAULT_STATE.
        int retval = DEFAULT_STATE;
        if (btSearchQueryExecuiter != null && btSearchQueryExecuiter.isRunning()) {
            retval = LOADING_STATE;
        } else if (!searchQueryText.getText().toString().isEmpty() || (activeQuery != null && activeQuery.equals(makeSearchQuery()))) {
            retval = CLOSE_STATE;
        }
        return retval;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            // This can be called before onCreateView has found the list, hence the null check.
            if (searchedFeedsListView != null) {
                updateRecyclerViewState(isVisibleToUser);
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::setUserVisibleHint", e, "Unable to load search. Something went wrong.", getContext());
        }
    }

    /**
     * @param isVisibleToUser if Visible true otherwise false.
     */
    private void updateRecyclerViewState(boolean isVisibleToUser) {


    }

    /**
     * Return current UI state.
     */
    private int getCurrentState() {
        // ActiveSearchResult requires a stored query, an idle executor and a non-null result; any
        // other case gives FeatureWebCast.
        int retval = BTGlobalSearchEnums.CurrentState.FeatureWebCast.getValue();
        if (activeQuery != null && !btSearchQueryExecuiter.isRunning() && activeQuery.getResult() != null) {
            retval = BTGlobalSearchEnums.CurrentState.ActiveSearchResult.getValue();
        }
        return retval;
    }

    /**
     * The progress bar and close icon are never both visible. CLOSE_STATE also hides the toolbar.
     */
    public void updateUIOnCurrentState() {

        int state = getHeaderControlsState();
        switch (state) {
            case DEFAULT_STATE:
                searchProgressBar.setVisibility(View.GONE);
                ivCloseIcon.setVisibility(View.GONE);
                break;

            case LOADING_STATE:
                searchProgressBar.setVisibility(View.VISIBLE);
                ivCloseIcon.setVisibility(View.GONE);
                break;

            case CLOSE_STATE:
                searchProgressBar.setVisibility(View.GONE);
                ivCloseIcon.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
                break;
        }
    }

    private void updateContainer() {
        int uiState = getCurrentState();
        switch (uiState) {
            // The int from getCurrentState is matched against literals. A value that is neither 1
            // nor 2 leaves the container as it is, and case 2 does not change the helper or
            // container visibility.
            case 1:
                updateContainerViews();
                break;

            case 2:
                loadSearchResultfragment();
                break;
        }
    }

    private void loadSearchResultfragment() {
        // Each call builds a new adapter for activeQuery and a new layout manager, replacing
        // whatever was bound. The fragment receives item and option clicks.
        SearchFeedsAdapter searchFeedsAdapter = new SearchFeedsAdapter(getActivity(), activeQuery);
        searchFeedsAdapter.setSearchFeedClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        searchedFeedsListView.setLayoutManager(mLayoutManager);
        searchedFeedsListView.setAdapter(searchFeedsAdapter);
        searchFeedsAdapter.notifyDataSetChanged();
    }

    /**
     * The new value is used at the next state update, such as the one in onResume.
     */
    public void setActiveQuery(BTSearchQuery activeQuery) {
        this.activeQuery = activeQuery;
    }

    @Override
    public void onSearchFeedClick(BTCommunication communication) {
        try {
            // The details screen opens before analytics runs. A channel id that is not a number
            // makes Long.parseLong throw, which is reported after the screen has already opened.
            BTFeedDetailsActivity.load(getActivity(), communication);
            Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS), getString(R.string.ACTION_SHOW_DETAILS), communication.getTitle(), Long.parseLong(communication.getChannelID()));
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onChannelClicked", e, "Unable to show feed details. Something went wrong.", getContext());
        }
    }

    @Override
    public void onOptionsClick(BTCommunication btCommunication, MenuItem menuItem) {
        try {
            Utility.notifyAnalyticsForAction(getContext(), menuItem, btCommunication, false);
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onOptionsClick", e, getContext());
        }
    }

    public void updateToolbarTitle(String title) {
        // The title text is set even though the toolbar holding it stays hidden.
        toolbar.setVisibility(View.GONE);
        toolbarTextView.setText(title);
    }

    @Override
    public void networkAvailable() {
        updateResult();
    }

    @Override
    public void networkNotAvailable() {
        updateResult();
    }

    /**
     * With no adapter bound yet, a connectivity change does nothing; otherwise the existing items
     * are rebound.
     */
    private void updateResult() {
        SearchFeedsAdapter adapter = (SearchFeedsAdapter) searchedFeedsListView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
