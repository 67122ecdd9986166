/*
 * Shows the details of one communication (duration, display date, a favorite or reminder control
 * and an options menu) above a list of other communications from the same channel. The caller must
 * call setCommunication before the view is created, because creating the view reads that
 * communication and starts two requests: a paged live and recorded feed and an unpaged upcoming
 * feed. Both requests report back to this fragment, which merges each response into its own list.
 * The first response carrying a channel title fills in the channel info, and showRelatedFeed then
 * hands the list picked by currentContentType to the adapter. Adapter callbacks drive further
 * paging, list switching and feed selection. The host must be a BTFeedDetailsActivity, since
 * several paths cast getActivity() to it.
 */
package com.meltelin.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.LoginScreen;
import com.meltelin.BTModels.BTChannelFeedResponse;
import com.meltelin.Helper.AlarmManagerHelper;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.PopupMenuManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebServices.ChannelFeedsServiceLiveRecoreded;
import com.meltelin.WebServices.ChannelFeedsServiceUpcoming;
import com.meltelin.Widgets.NetworkStatusIndicator;
import com.meltelin.adapters.BTFeedDetailsAdapter;
import com.meltelin.db.impl.AlarmInfoTableRequest;
import com.meltelin.db.impl.BTCommunicationDBRequest;
import com.meltelin.db.model.AlarmInfo;
import com.meltelin.db.model.BTCommunication;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.SharedPreferencesUtil;
import com.midenex.utils.ToolsUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves as HTTP status receiver, adapter action listener, popup menu listener and
 * network status listener, so all four kinds of callbacks share the fields below.
 */
public class CommunicationDetailsFragment extends Fragment implements IHttpRequestStatusReceiver,
        BTFeedDetailsAdapter.ActionListener, PopupMenu.OnMenuItemClickListener, NetworkStatusIndicator.NetworkConnectivityStatusListner {
    public static final String CLASSTAG = "CommunicationDetailsFragment";
    /**
     * Items asked for per live and recorded page; whether more pages exist comes back in the
     * response's hasNext flag.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Last live and recorded page requested; 0 means none yet. The failure path keeps it from
     * going below 0.
     */
    private int pageNumber = 0;
    private TextView tvFavorite, tvSubTitle, tvDuration;
    private ImageView notificationBell;
    /**
     * Refreshed by favoriteViewStateUpdate only while the bell is shown: true when stored alarm
     * rows exist and reminder notifications are on. onFavoriteSymbolClick compares it with the
     * favorite state.
     */
    private boolean isNotificationSet;
    private RecyclerView relatedFeedsList;
    /**
     * Grows page by page. When it is empty, a response's list object is adopted as is rather than
     * copied.
     */
    private List<BTCommunication> liveAndRecordedCommunications = new ArrayList<BTCommunication>();
    /**
     * Replaced, not appended, on each upcoming response.
     */
    private List<BTCommunication> upcomingCommunications = new ArrayList<BTCommunication>();
    private BTCommunication communication;
    /**
     * Set only by onLoadNextPage and cleared by every success or failure callback, so a second
     * next-page request is refused while one is pending. The initial loads from onCreateView do
     * not set it.
     */
    private boolean isLoadingFeeds;
    private BTFeedDetailsAdapter relatedFeedsAdapter;
    private ProgressBar progressBar;
    /**
     * Created lazily and shared by the options icon and onFavoriteSymbolClick, which dispatches
     * favorite actions through this menu's items.
     */
    private PopupMenu popupMenu;
    private ImageView ivOptions;
    boolean hasNextPageForLiveAndRecorded;
    /**
     * Either "LIVE_RECORDED" or "UPCOMING"; decides which list showRelatedFeed gives the adapter
     * and how its loading-complete flag is set.
     */
    private String currentContentType = "LIVE_RECORDED";
    /**
     * Channel title, subtitle and description start empty and are filled once by setChannelInfo.
     */
    private String mChannelTitle="";
    private String mChannelSubtitle="";
    private String mChannelDisc="";

    public CommunicationDetailsFragment() {

    }

    /**
     * Any exception while building the view is reported with a prompt, and null is returned, so
     * the fragment then has no view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.comm_details, container, false);
            initView(view);
            // Both lists, the page counter and the channel info are reset on each view creation. initView has
            // already handed the old live and recorded list to the adapter, and showRelatedFeed
            // later switches the adapter to the new lists.
            liveAndRecordedCommunications =new ArrayList<BTCommunication>();
            upcomingCommunications = new ArrayList<BTCommunication>();
            pageNumber = 0;
            mChannelTitle="";
            mChannelSubtitle="";
            mChannelDisc="";
            loadLiveAndRecordedFeeds();
            loadUpcomingFeed();
            return view;
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreateView", e, getContext());
            return null;
        }
    }

    /**
     * Offline, only the progress bar is hidden. Online, the shared request queue is told the
     * network is available again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!Utility.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.GONE);

        } else {
            HttpRequestQueue.getInstance().setNetworkAvailable(true);
        }
    }
    /**
     * Empty until a feed response supplies a title or the setter is used.
     */
    public String getChannelTitle() {
        return mChannelTitle;
    }

    /**
     * A null value makes setChannelInfo skip every later update, since that method requires a
     * non-null current title. onCreateView resets the title to empty anyway.
     */
    public void setChannelTitle(String mChannelTitle) {
        this.mChannelTitle = mChannelTitle;
    }

    /**
     * Binds the header views, fills them from communication, wires the favorite, bell and options
     * listeners, and attaches the list adapter. It needs communication to be set already.
     */
    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        relatedFeedsList = (RecyclerView) view.findViewById(R.id.feed_related_webinar_list);
        tvFavorite = (TextView) view.findViewById(R.id.fav_icon);
        notificationBell = (ImageView) view.findViewById(R.id.notification_alarm);
        tvSubTitle = (TextView) view.findViewById(R.id.txtSubTitle);
        tvDuration = (TextView) view.findViewById(R.id.txtDuration);
        ivOptions = (ImageView) view.findViewById(R.id.options);
        // The raw duration goes through toConvertTime first and then formatTimeInStrings to
        // produce the displayed text.
        tvDuration.setText(ToolsUtil.formatTimeInStrings(ToolsUtil.toConvertTime(communication.getDuration())));
        tvSubTitle.setText(Utility.getDisplayDate(communication));
        tvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Without a stored user token the click only offers login; nothing is toggled.
                    if (SharedPreferencesUtil.getUserToken() == null) {
                        redirectToLogin();
                    } else {
                        onFavoriteSymbolClick();
                    }
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick::FeedOptions", e, getContext());
                }
            }
        });

        notificationBell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With reminder notifications turned off in settings, the click only shows an
                // informational dialog.
                if (SharedPreferencesUtil.getReminderNotifications()) {
                    if (SharedPreferencesUtil.getUserToken() == null) {
                        redirectToLogin();
                    } else {
                        // If the host reports unfinished registration, this click only completes
                        // registration (when online) and clears the flag; the reminder is not
                        // toggled until a later click.
                        if (((BTFeedDetailsActivity) getActivity()).isResitrationIncomplte()) {
                            if (Utility.isNetworkAvailable(getContext())) {
                                ((BTFeedDetailsActivity) getActivity()).completeRegistrationAction();
                                ((BTFeedDetailsActivity) getActivity()).setResitrationIncomplte(false);
                            } else {
                                Utility.showErrorDialogNetworkNotAvailable(getContext());
                            }
                        } else {
                            // The order matters. The reminder rows are added or removed first.
                            // onFavoriteSymbolClick then still sees the isNotificationSet value
                            // from before the click. The final refresh re-reads the rows. Example:
                            // no reminder and not favorited gives false == false, so the favorite
                            // is added together with the reminder.
                            onClickReminderIcon();
                            onFavoriteSymbolClick();
                            favoriteViewStateUpdate();
                        }
                    }
                } else {
                    Utility.showDialogWithOptions(getContext(), "MelteLin", "Reminder notifications are off. Turn it on from MelteLin settings to get notifications about live webinars.", "Ok", null, null, null);
                }

            }
        });

        // Sets the initial favorite or bell state for the communication shown.
        favoriteViewStateUpdate();

        ivOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The menu is built once and reused on later clicks; its listener is set again
                    // on each click.
                    if (popupMenu == null) {
                        popupMenu = new PopupMenu(getActivity(), ivOptions);
                        popupMenu.getMenuInflater().inflate(R.menu.feed_popup_menu, popupMenu.getMenu());
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            try {
                                PopupMenuManager.actionOnMenuItemSelected(menuItem, communication, getActivity());
                                Utility.notifyAnalyticsForAction(getContext(), menuItem, communication, false);
                                // Only the two favorite actions change the header icon, so only
                                // they trigger a refresh.
                                if (menuItem.getItemId() == R.id.menu_item_remove_from_favorite ||
                                        menuItem.getItemId() == R.id.menu_item_add_to_favorite) {
                                    favoriteViewStateUpdate();
                                }
                                return true;
                            } catch (Exception e) {
                                DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed options :: communication deatails fragment", e, getContext());
                            }
                            return false;

                        }
                    });
                    // The menu items are adjusted for the current communication, with the flag
                    // false for this header menu, before it is shown.
                    PopupMenuManager.getValidMenuOptions(popupMenu, communication, false);
                    popupMenu.show();
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick::FeedOptions", e, getContext());
                }
            }
        });
        // The adapter is created at most once per fragment instance; later calls reuse it and only
        // swap its data.
        initFeedAdapter(liveAndRecordedCommunications);
    }

    /**
     * Only the "Log in" button has an action, which opens the login screen; "Cancel" just closes
     * the dialog.
     */
    private void redirectToLogin() {
        Utility.showDialogWithOptions(getContext(), "MelteLin", "In Order to favorite or add reminder for this webinar you need to Login", "Log in", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginScreen.load(getActivity());
            }
        }, null);
    }

    public BTFeedDetailsAdapter getRelatedFeedsAdapter() {
        return relatedFeedsAdapter;
    }

    /**
     * Keeps an existing adapter and refreshes its title, listener and current communication.
     * Online it shows the given feeds. Offline it shows a one-item list holding just the current
     * communication. It then re-attaches the adapter to the list view.
     */
    private void initFeedAdapter(List<BTCommunication> feeds) {
        if (relatedFeedsAdapter == null) {

            relatedFeedsAdapter = new BTFeedDetailsAdapter(getActivity(), feeds);
        }

        relatedFeedsAdapter.setChannelTitle(mChannelTitle);
        relatedFeedsAdapter.setListener(this);
        relatedFeedsAdapter.setCommunicationInfo(communication);

        if (Utility.isNetworkAvailable(getActivity())) {
            relatedFeedsAdapter.setCommunications(feeds);
        } else {
            List<BTCommunication> contents = new ArrayList<BTCommunication>();
            contents.add(communication);
            relatedFeedsAdapter.setCommunications(contents);

        }
        relatedFeedsList.setAdapter(relatedFeedsAdapter);

        relatedFeedsAdapter.notifyDataSetChanged();
    }

    /**
     * The favorite state is true when either the in-memory flag is set or a stored row exists. The
     * remove or add menu item is then passed to PopupMenuManager, so the popup must exist even if
     * the options icon was never tapped. When the bell is hidden (not upcoming), the toggle always
     * runs.
     */
    private void onFavoriteSymbolClick() {
        boolean favoriteFalg = getFavoriteStatus();

        if (popupMenu == null) {
            popupMenu = new PopupMenu(getActivity(), ivOptions);
            popupMenu.getMenuInflater().inflate(R.menu.feed_popup_menu, popupMenu.getMenu());
        }
        try {
            // With the reminder bell shown, only toggle the favorite while it matches the reminder state
            if (!(notificationBell.getVisibility() == View.VISIBLE && (isNotificationSet != favoriteFalg))) {
                if (favoriteFalg) {
                    PopupMenuManager.actionOnMenuItemSelected(popupMenu.getMenu().findItem(R.id.menu_item_remove_from_favorite), communication, getActivity());
                    favoriteViewStateUpdate();
                } else {
                    PopupMenuManager.actionOnMenuItemSelected(popupMenu.getMenu().findItem(R.id.menu_item_add_to_favorite), communication, getActivity());
                    favoriteViewStateUpdate();
                }
            }
        } catch (Exception e) {
            // A failing action is logged and then shown to the user as a retry dialog.
            DiagnosisManager.ReportError("Menu item action failed", e, getContext());
            Utility.showDialogWithOptions(getContext(), "MelteLin", "Error occurred while performing selected action. Please Try Again.", "Ok", null, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    /**
     * Acts as a toggle keyed on stored alarm rows for the numeric communication ID. If rows exist,
     * notifications are cancelled, a removal event is sent and each row is deleted. If none exist,
     * a scheduling event is sent and notifications are scheduled. The communication ID must parse
     * as an int and the channel ID as a long.
     */
    private void onClickReminderIcon() {

        if (SharedPreferencesUtil.getUserToken() != null) {


            List<AlarmInfo> alarmInfos = (List) DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.GetAlarmInfoByCommunicationId(Integer.parseInt(communication.getCommID())));

            if (!alarmInfos.isEmpty()) {
                AlarmManagerHelper.cancelNotifications(getActivity(), communication);

                // The analytics value is the channel ID, and the label is the communication title.
                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_REMINDERS), getString(R.string.ACTION_REMOVE_NOTIFICATION), communication.getTitle(), Long.parseLong(communication.getChannelID()));

                // Rows are deleted one by one by alarm ID, so no stale reminder row keeps the bell
                // lit.
                for (AlarmInfo alarmInfo : alarmInfos) {
                    DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.RemoveAlarmInfo(alarmInfo.getAlarmId()));
                }
            } else {

                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_REMINDERS), getString(R.string.ACTION_SCHEDULE_NOTIFICATION), communication.getTitle(), Long.parseLong(communication.getChannelID()));

                AlarmManagerHelper.scheduleNotifications(getActivity(), communication);
            }
        } else {
            Utility.showDialogWithOptions(getContext(), "MelteLin", getContext().getString(R.string.default_login_suggested_msg), "Ok", "Log in", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utility.showLogInScreen(getContext());
                }
            });
        }
    }

    /**
     * Upcoming communications show the reminder bell and hide the favorite icon; all others do the
     * reverse. Called after every state change so the header matches the stored data.
     */
    private void favoriteViewStateUpdate() {
        // Either the parsed status code or the raw status text "upcoming" marks a communication as
        // upcoming.
        if (communication.getStatusCode() == BTCommunication.CommunicationStatus.upcoming || communication.getStatus().equals("upcoming")) {
            tvFavorite.setVisibility(View.GONE);
            notificationBell.setVisibility(View.VISIBLE);

            List<AlarmInfo> alarmInfos = (List) DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.GetAlarmInfoByCommunicationId(Integer.parseInt(communication.getCommID())));

            // Alarm rows alone are not enough. If reminders are off in settings, the plain bell is
            // shown and isNotificationSet becomes false.
            if (alarmInfos != null && !alarmInfos.isEmpty() && SharedPreferencesUtil.getReminderNotifications()) {
                notificationBell.setBackgroundResource(R.drawable.turn_notifications_on_white);
                isNotificationSet = true;
            } else {
                notificationBell.setBackgroundResource(R.drawable.notification_bell_white);
                isNotificationSet = false;
            }
            notificationBell.setColorFilter(R.color.app_theme_color);
        } else {
            notificationBell.setVisibility(View.GONE);
            tvFavorite.setVisibility(View.VISIBLE);
            // The tag records the favorite state whether or not the user is logged in, while the
            // glyph below reflects it only with a token.
            tvFavorite.setTag(R.id.fav_icon, communication.isFavorited() || getFavoriteStatus());
            tvFavorite.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font_awesome.ttf"));
            if (SharedPreferencesUtil.getUserToken() != null) {
                // Both strings are glyphs drawn with the font-awesome asset set just above, so the
                // text only renders as an icon with that typeface.
                tvFavorite.setText(getActivity().getString(communication.isFavorited() || getFavoriteStatus() ? R.string.font_awesome_favorite_video : R.string.font_awesome_unfavorite_video));
            } else {
                tvFavorite.setText(getActivity().getString(R.string.font_awesome_unfavorite_video));
            }

            tvFavorite.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.app_theme_color));
        }
    }

    /**
     * Looks up the communication in local storage by numeric ID; any stored row counts as
     * favorited. Example: isFavorited false with a stored row gives true; false with no row gives
     * false.
     */
    private boolean getFavoriteStatus() {
        BTCommunication audioVideoObj = (BTCommunication) DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.GetCommunicationsByCommunicationID(Integer.parseInt(communication.getCommID())));
        return communication.isFavorited() || (audioVideoObj != null);
    }

    private void loadLiveAndRecordedFeeds() {
        // The page counter goes up before the request is sent, so the first call asks for page 1.
        // It is moved back when that request fails, so a retry asks for the same page again.
        pageNumber++;

        // The request carries channel ID, page and page size, reports to this fragment and is
        // queued at high priority.
        ChannelFeedsServiceLiveRecoreded channelFeedsServiceLiveRecoreded
                = new ChannelFeedsServiceLiveRecoreded(getContext());
        channelFeedsServiceLiveRecoreded.setChannelId(Long.parseLong(communication.getChannelID()));
        channelFeedsServiceLiveRecoreded.setPageNumber(pageNumber);
        channelFeedsServiceLiveRecoreded.setPageSize(PAGE_SIZE);
        channelFeedsServiceLiveRecoreded.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(channelFeedsServiceLiveRecoreded, HttpRequest.Priority.HIGH);
    }

    /**
     * No page or size is sent, so every call asks for the same upcoming set, and a success
     * replaces the list.
     */
    private void loadUpcomingFeed() {
        ChannelFeedsServiceUpcoming channelFeedsServiceUpcoming = new ChannelFeedsServiceUpcoming(getContext());
        channelFeedsServiceUpcoming.setChannelId(Long.parseLong(communication.getChannelID()));
        channelFeedsServiceUpcoming.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(channelFeedsServiceUpcoming, HttpRequest.Priority.HIGH);
    }

    /**
     * Both request types arrive here and are told apart by class. Example: page 1 returns 20 items
     * with hasNext true, giving 20 items with loading not complete. Page 2 returns 5 with hasNext
     * false, giving 25 items and loading complete.
     */
    @Override
    public void onRequestSuccess(HttpRequest httpRequest) {
        try {
            isLoadingFeeds = false;

            if (httpRequest instanceof ChannelFeedsServiceLiveRecoreded) {
                BTChannelFeedResponse feedsResponse = new BTChannelFeedResponse((JSONObject) httpRequest.getProcessedObject());
                // Updated even when the page has no items, so an empty last page still ends
                // paging.
                hasNextPageForLiveAndRecorded = feedsResponse.isHasNext();
                setChannelInfo(feedsResponse);
                if (feedsResponse.getCommunications() != null && feedsResponse.getCommunications().size() > 0) {
                    if (liveAndRecordedCommunications != null && !liveAndRecordedCommunications.isEmpty()) {
                        liveAndRecordedCommunications.addAll(feedsResponse.getCommunications());
                    } else
                        liveAndRecordedCommunications = feedsResponse.getCommunications();
                }
                // The adapter takes "complete", the inverse of "has next".
                relatedFeedsAdapter.setLoadingComplete(!hasNextPageForLiveAndRecorded);
            }
            if (httpRequest instanceof ChannelFeedsServiceUpcoming) {
                BTChannelFeedResponse channelFeedsResponseUpcoming = new BTChannelFeedResponse((JSONObject) httpRequest.getProcessedObject());
                setChannelInfo(channelFeedsResponseUpcoming);
                if (channelFeedsResponseUpcoming.getCommunications() != null && channelFeedsResponseUpcoming.getCommunications().size() > 0) {
                    List<BTCommunication> upcomingComms = channelFeedsResponseUpcoming.getCommunications();
                    // The server's order is reversed in place before the list is stored.
                    Collections.reverse(upcomingComms);
                    upcomingCommunications = upcomingComms;
                }
            }
            // Redraws whichever list is currently selected, so a response for the other tab only
            // updates stored data.
            showRelatedFeed();
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onRequestSuccess", e, getContext());
        }
    }

    /**
     * Fills channel info only while the current title is non-null and empty and the response has a
     * title. The first such response wins, and later ones are ignored until onCreateView resets
     * the title. The title is also pushed to the host activity. The progress bar is hidden in
     * every case.
     */
    private void setChannelInfo(BTChannelFeedResponse feedsResponse) {
        if (mChannelTitle != null && feedsResponse.getChannelTitle() != null && (mChannelTitle.equals("") || mChannelTitle.isEmpty())) {
            mChannelTitle = feedsResponse.getChannelTitle();
            mChannelSubtitle = feedsResponse.getChannelSubtitle();
            mChannelDisc = feedsResponse.getChannelDisc();
            ((BTFeedDetailsActivity) getActivity()).setChannelTitle(mChannelTitle);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The null check covers calls made before initView has bound the bar.
     */
    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is re-initialised when it is missing or holds fewer than two items. The list
     * chosen below then overrides whatever initFeedAdapter set, including its offline single-item
     * list.
     */
    private void showRelatedFeed() {
        if (relatedFeedsAdapter == null || relatedFeedsAdapter.getItemCount() < 2) {

            initFeedAdapter(liveAndRecordedCommunications);
        }
        relatedFeedsAdapter.setChannelTitle(mChannelTitle);
        relatedFeedsAdapter.setChannelSubtitle(mChannelSubtitle);
        relatedFeedsAdapter.setChannelDisc(mChannelDisc);


        if (currentContentType == "LIVE_RECORDED") {
            relatedFeedsAdapter.setCommunications(liveAndRecordedCommunications);
            // Live and recorded paging ends when the server reports no next page.
            relatedFeedsAdapter.setLoadingComplete(!hasNextPageForLiveAndRecorded ? true : false);
        } else if (currentContentType == "UPCOMING") {
            relatedFeedsAdapter.setCommunications(upcomingCommunications);
            // Upcoming items are never paged, so loading is always marked complete.
            relatedFeedsAdapter.setLoadingComplete(true);
        }
        relatedFeedsAdapter.setCurrentContentType(currentContentType);

        relatedFeedsAdapter.notifyDataSetChanged();
    }

    /**
     * Every failure clears the loading flag and hides the progress bar, whichever request failed.
     */
    @Override
    public void onRequestFailure(HttpRequest httpRequest, int errorCode, String errorMsg) {
        isLoadingFeeds = false;
        progressBar.setVisibility(View.GONE);
        if (httpRequest instanceof ChannelFeedsServiceLiveRecoreded && pageNumber > 0) {
            pageNumber--;
        }
        try {
            // On HTTP 503 the adapter is marked as fully loaded and refreshed.
            if (errorCode == HttpURLConnection.HTTP_UNAVAILABLE && relatedFeedsAdapter != null) {
                relatedFeedsAdapter.setLoadingComplete(true);
                relatedFeedsAdapter.notifyDataSetChanged();
            }
            // A queue overflow hides the bar again through the null-checked helper.
            if (errorCode == HttpRequestQueue.QUEUE_OVERFLOW_ERROR_CODE) {
                hideProgressBar();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onRequestFailure", e, getContext());
        }
    }

    /**
     * The pre-execute, post-execute and progress callbacks do nothing; all state changes happen in
     * the success and failure callbacks.
     */
    @Override
    public void onRequestPreExecute(HttpRequest httpRequest) {

    }

    @Override
    public void onRequestPostExecute(HttpRequest httpRequest) {

    }

    @Override
    public void onRequestProgressUpdate(HttpRequest httpRequest, int i) {

    }

    /**
     * Branches on the type passed in by the adapter, which shadows the field. Example: two quick
     * calls while online start one load; the second sees the flag still set and shows a toast
     * until a callback clears it.
     */
    @Override
    public void onLoadNextPage(String currentContentType) {
        try {
            if (Utility.isNetworkAvailable(getActivity())) {
                if (!isLoadingFeeds) {
                    isLoadingFeeds = true;

                    if (currentContentType.equals("LIVE_RECORDED")) {
                        loadLiveAndRecordedFeeds();
                    } else if (currentContentType.equals("UPCOMING")) {
                        loadUpcomingFeed();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please wait... Loading feeds.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Utility.showErrorDialogNetworkNotAvailable(getContext());
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onLoadNextChannelPage", e, getContext());
        }
    }

    /**
     * Online, the clicked item becomes the shown communication: the header is refreshed, the
     * adapter is told the new current item and the host loads it. The analytics event is sent even
     * when offline.
     */
    @Override
    public void onFeedClicked(BTCommunication communication) {
        try {
            if (Utility.isNetworkAvailable(getActivity())) {
                this.communication = communication;
                updateView();
                relatedFeedsAdapter.setCommunicationInfo(communication);
                relatedFeedsAdapter.notifyDataSetChanged();
                loadCommunication();
            } else {
                Utility.showErrorDialogNetworkNotAvailable(getContext());
            }
            Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS), getString(R.string.ACTION_SHOW_RELATED), communication.getTitle(), Long.parseLong(communication.getChannelID()));
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onChannelClicked", e, getContext());
        }
    }

    /**
     * Re-reads duration, date and favorite or reminder state from communication, then redraws the
     * list if an adapter exists.
     */
    private void updateView() {
        tvDuration.setText(ToolsUtil.formatTimeInStrings(ToolsUtil.toConvertTime(communication.getDuration())));
        tvSubTitle.setText(Utility.getDisplayDate(communication));
        favoriteViewStateUpdate();
        if (relatedFeedsAdapter != null) {
            relatedFeedsAdapter.notifyDataSetChanged();
        }

    }


    /**
     * The host activity loads the newly selected communication.
     */
    private void loadCommunication() {
        ((BTFeedDetailsActivity) getActivity()).loadRelatedCommunication(communication);
    }

    /**
     * Only reports analytics, with the flag true for actions taken from list items, compared with
     * false for the header menu.
     */
    @Override
    public void onOptionsClick(BTCommunication communication, MenuItem menuItem) {
        try {
            Utility.notifyAnalyticsForAction(getContext(), menuItem, communication, true);
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onOptionsClick", e, getContext());
        }
    }

    /**
     * Forwards the changed item to the host for a detail refresh. Failures are only printed, not
     * reported.
     */
    @Override
    public void onCommunicationStatusChanged(BTCommunication communication) {
        try {
            ((BTFeedDetailsActivity) getActivity()).getFeedDetails(communication);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the list without a network request; each switch shows whatever was last loaded.
     */
    @Override
    public void setLiveRecordedList() {
        currentContentType = "LIVE_RECORDED";

        showRelatedFeed();
    }

    @Override
    public void setUpcomingList() {
        currentContentType = "UPCOMING";

        showRelatedFeed();
    }

    /**
     * The popup gets its own listener in initView, so this implementation just returns false,
     * leaving the click unhandled here.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    /**
     * Must be called before the view is created, because initView and both loaders read this
     * communication's duration, dates and channel ID.
     */
    public void setCommunication(BTCommunication communication) {
        this.communication = communication;
    }


    /**
     * Both network callbacks only refresh the header; neither one reloads the feeds.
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
