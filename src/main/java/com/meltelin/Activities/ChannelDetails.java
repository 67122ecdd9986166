/*
 * Shows one channel's details and two paged lists of its communications, a live/recorded feed and
 * an upcoming feed. It also lets the user share the channel or keep it as a favorite in the local
 * database. onCreate reads the channel ID from the intent, wires the views and adapters, and
 * queues the first page of both feeds; each success callback fills the header text, hands the page
 * to its adapter and rebuilds channelModel. channelModel is shared state: it is loaded from the
 * database when the channel is already a favorite, rebuilt after every feed response, and written
 * back on pause and on each rebuild while the channel is a favorite. The channel ID must be a
 * numeric string, since several methods parse it.
 */
package com.meltelin.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelin.BTModels.BTChannelFeedResponse;
import com.meltelin.Constants;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebServices.ChannelFeedsServiceLiveRecoreded;
import com.meltelin.WebServices.ChannelFeedsServiceUpcoming;
import com.meltelin.adapters.ChannelFeedAdapter;
import com.meltelin.db.impl.BTChannelDBRequest;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.http.model.Channel;
import com.meltelin.http.model.FeaturedWebcast;
import com.meltelin.http.model.ThumbnailLink;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives its own HTTP callbacks, adapter callbacks and view clicks, so every request, list and
 * button on the screen reports back into this one instance.
 */
public class ChannelDetails extends AppCompatActivity implements IHttpRequestStatusReceiver, ChannelFeedAdapter.ActionListener, View.OnClickListener
{
    private static final String ACTIVITY_NAME = "ChannelDetails";
    private TextView channelTitle;
    private TextView channelSubtitle;
    private TextView channelDiscription;
    private TextView channelLongDiscription;
    private TextView moreDescription;
    private ProgressBar progressBar;
    private ScrollView channelBody;
    private RecyclerView liveRecordedRecyclerView;
    private RecyclerView upcomingRecyclerView;
    private ChannelFeedAdapter liveRecordedListAdapter;
    private ChannelFeedAdapter upcomingListAdapter;
    /**
     * Backing lists handed to the adapters when they are built; updateChannelModel picks the
     * featured webcast from the first entry of these lists.
     */
    private List<BTCommunication> upcomingList = new ArrayList<>();
    private List<BTCommunication> liveRecordedList = new ArrayList<>();
    /**
     * One-based page counters, one per feed. onLoadNextPage raises a counter before it requests
     * again, so the first request asks for page 1 and the next for page 2.
     */
    private int pageLiveRecorded = 1;
    private int pageUpcoming = 1;

    private TextView tabLiveRecorded;
    private TextView tabUppcoming;
    private View tabLiveRecordedLine;
    private View tabUppcomingLine;

    private LinearLayout recyclerParent;
    private String channelID;

    public String getChannelID()
    {
        return channelID;
    }

    private boolean isfavoriteChannel;
    TextView favButton;
    /**
     * Starts as an empty Channel and is replaced by the stored row when the channel is a favorite;
     * updateChannelModel overwrites its fields after each feed response.
     */
    private Channel channelModel = new Channel();
    /**
     * Compared with DETAILS_ACTVITY__REQUEST_CODE in onFeedClicked to decide whether a tapped item
     * is returned to the caller or opened in a new screen; stays 0 when the intent carries no
     * value.
     */
    private int requestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_channel_details);
            // Stays null when the extra is absent, and the Long.parseLong and Integer.parseInt
            // calls later would then throw; the catch below only reports the error.
            channelID = getIntent().getStringExtra("CHANNEL_ID");
            requestCode = getIntent().getIntExtra("REQUEST_CODE", 0);
            initView();

            // Marks the shared request queue as online before the two loads are queued.
            if (Utility.isNetworkAvailable(this))
                HttpRequestQueue.getInstance().setNetworkAvailable(true);

            // Both feeds are requested at once and may finish in either order, so the success
            // handler treats each response on its own.
            loadChannelFeedLiveRecorded();
            loadChannelFeedUpcoming();
        }
        catch (Exception ex)
        {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onCreate", ex, this);
        }
    }

    @Override
    protected void onPause()
    {
        try
        {
            super.onPause();

            // Writes the current channelModel back so a favorite keeps the latest title and
            // featured webcast when the screen is left.
            if (isfavoriteChannel)
                updateFeaturedWebinarInDatabase();
        }
        catch (Exception ex)
        {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onPause", ex, this);
        }
    }

    private void initView()
    {
        channelTitle = (TextView) findViewById(R.id.channel_title);
        channelSubtitle = (TextView) findViewById(R.id.channel_subtitle);
        channelDiscription = (TextView) findViewById(R.id.channel_desc);
        channelLongDiscription = (TextView) findViewById(R.id.channel_desc_long);
        moreDescription = (TextView) findViewById(R.id.more_info);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        liveRecordedRecyclerView = (RecyclerView) findViewById(R.id.channel_feed_live_recorded);
        upcomingRecyclerView = (RecyclerView) findViewById(R.id.channel_feed_upcoming);
        channelBody = (ScrollView) findViewById(R.id.channel_body);

        tabLiveRecorded = (TextView) findViewById(R.id.tab_live_recorded);
        tabUppcoming = (TextView) findViewById(R.id.tab_upcoming);
        tabLiveRecordedLine = findViewById(R.id.live_recorded_tabline);
        tabUppcomingLine = findViewById(R.id.upcoming_tabline);

        tabLiveRecorded.setOnClickListener(this);
        tabUppcoming.setOnClickListener(this);
        moreDescription.setOnClickListener(this);
        findViewById(R.id.share_channel).setOnClickListener(this);

        recyclerParent = findViewById(R.id.recycler_parent);
        // Sizes the list container to the screen height minus 125 dip: if getScreenHeight returns
        // 1920 and dipToPixels returns 375, the container becomes 1545 pixels tall.
        float padding = Utility.dipToPixels(125);
        ViewGroup.LayoutParams layoutParams = recyclerParent.getLayoutParams();
        layoutParams.height = (int) (Utility.getScreenHeight() - padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams);
        recyclerParent.setLayoutParams(params);
        // Java passes the adapter reference by value, so an adapter created inside initFeedAdapter
        // is attached to the RecyclerView but not stored in liveRecordedListAdapter or
        // upcomingListAdapter.
        this.initFeedAdapter(liveRecordedList, liveRecordedListAdapter, liveRecordedRecyclerView, "LIVE_RECORDED");
        this.initFeedAdapter(upcomingList, upcomingListAdapter, upcomingRecyclerView, "UPCOMING");

        // Also replaces channelModel with the stored row when one exists, so the header text below
        // shows the saved values until a feed response arrives.
        isfavoriteChannel = getFavoriteStatus();
        if (isfavoriteChannel)
        {
            try
            {
                channelTitle.setText(channelModel.getTitle());
                channelSubtitle.setText(channelModel.getStrapline());
                channelDiscription.setText(channelModel.getDescription());
                channelLongDiscription.setText(channelModel.getDescription());
            }
            catch (Exception ex)
            {
                DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::initView :: populate channel info from db", ex, this);
            }
        }

        favButton = findViewById(R.id.fav_channel);
        favButton.setOnClickListener(this);
        // Runs after isfavoriteChannel is set, because the icon it picks depends on that flag.
        favoriteStatusUpdate();
    }

    private void favoriteStatusUpdate()
    {
        // The button text is a glyph from the bundled icon font, so the font must be set for the
        // favorite and unfavorite strings to render as icons.
        this.favButton.setTypeface(Typeface.createFromAsset(this.getAssets(), "font_awesome.ttf"));
        // Without a user token the button always shows the unfavorite glyph, whatever the stored
        // favorite state.
        if (SharedPreferencesUtil.getUserToken() != null)
        {
            this.favButton.setText(this.getString(this.isfavoriteChannel ? R.string.font_awesome_favorite_video : R.string.font_awesome_unfavorite_video));
        }
        else
            this.favButton.setText(this.getString(R.string.font_awesome_unfavorite_video));
        this.favButton.setTextColor(ContextCompat.getColor(this, R.color.primary_theme_color));
    }


    private void loadChannelFeedLiveRecorded()
    {
        ChannelFeedsServiceLiveRecoreded request = new ChannelFeedsServiceLiveRecoreded(this);
        // Throws NumberFormatException if the channel ID is not numeric; in onCreate and
        // onLoadNextPage that is caught and reported.
        request.setChannelId(Long.parseLong(channelID));
        request.setPageNumber(pageLiveRecorded);
        // Both feeds use 10 items per page together with the page counter.
        request.setPageSize(10);
        request.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(request, HttpRequest.Priority.HIGH);
    }

    private void loadChannelFeedUpcoming()
    {
        ChannelFeedsServiceUpcoming request = new ChannelFeedsServiceUpcoming(this);
        request.setChannelId(Long.parseLong(channelID));
        request.setPageNumber(pageUpcoming);
        request.setPageSize(10);
        request.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(request, HttpRequest.Priority.HIGH);
    }

    /**
     * Builds the field adapter only when it is still null, then attaches it and resets its feed
     * type and loading flag; initFeedAdapterUpcoming does the same for the upcoming feed.
     */
    private void initFeedAdapterLive()
    {
        if (liveRecordedListAdapter == null)
        {
            liveRecordedListAdapter = new ChannelFeedAdapter(this, liveRecordedList);
        }
        liveRecordedListAdapter.setListener(this);
        if (Utility.isNetworkAvailable(this))
            liveRecordedListAdapter.setCommunications(liveRecordedList);
        liveRecordedRecyclerView.setAdapter(liveRecordedListAdapter);
        liveRecordedListAdapter.setFeedType("LIVE_RECORDED");
        liveRecordedListAdapter.setLoadingComplete(true);
        liveRecordedListAdapter.notifyDataSetChanged();
    }

    private void initFeedAdapterUpcoming()
    {
        if (upcomingListAdapter == null)
        {
            upcomingListAdapter = new ChannelFeedAdapter(this, upcomingList);
        }
        upcomingListAdapter.setListener(this);
        if (Utility.isNetworkAvailable(this))
            upcomingListAdapter.setCommunications(upcomingList);
        upcomingRecyclerView.setAdapter(upcomingListAdapter);
        upcomingListAdapter.setFeedType("UPCOMING");
        upcomingListAdapter.setLoadingComplete(true);
        upcomingListAdapter.notifyDataSetChanged();
    }

    /**
     * The feedType string set here is the value onLoadNextPage later receives from the adapter, so
     * it must stay "LIVE_RECORDED" or "UPCOMING" to match those checks.
     */
    private void initFeedAdapter(List<BTCommunication> listComm, ChannelFeedAdapter adapter, RecyclerView recyclerView, String feedType)
    {
        if (adapter == null)
        {
            adapter = new ChannelFeedAdapter(this, listComm);
        }
        adapter.setListener(this);
        adapter.setFeedType(feedType);
        adapter.setLoadingComplete(true);
        if (Utility.isNetworkAvailable(this))
            adapter.setCommunications(listComm);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setChannelID(String channelID)
    {
        this.channelID = channelID;
    }

    @Override
    public void onRequestPreExecute(HttpRequest request)
    {

    }

    /**
     * Tells the two feed requests apart by their class; the shared tail then rebuilds
     * channelModel, shows the body and hides the spinner once any response succeeds.
     */
    @Override
    public void onRequestSuccess(HttpRequest request)
    {
        try
        {
            if (request instanceof ChannelFeedsServiceLiveRecoreded)
            {
                BTChannelFeedResponse channelFeedResponse = new BTChannelFeedResponse((JSONObject) request.getProcessedObject());
                setChannelDetailsText(channelFeedResponse);
                if (liveRecordedListAdapter == null)
                    initFeedAdapterLive();
                // Marks loading complete only when the server reports no further page, so the
                // adapter can ask for the next one through onLoadNextPage.
                liveRecordedListAdapter.setLoadingComplete(!channelFeedResponse.isHasNext());
                liveRecordedListAdapter.setCommunications(channelFeedResponse.getCommunications());
                // When the live/recorded list is empty the upcoming tab is switched on, so the
                // user does not land on an empty list.
                if (liveRecordedListAdapter.getCommunications().size() == 0)
                    showUpcomingTab();
            }
            if (request instanceof ChannelFeedsServiceUpcoming)
            {
                BTChannelFeedResponse channelFeedResponse = new BTChannelFeedResponse((JSONObject) request.getProcessedObject());
                setChannelDetailsText(channelFeedResponse);
                if (upcomingListAdapter == null)
                    initFeedAdapterUpcoming();
                upcomingListAdapter.setLoadingComplete(!channelFeedResponse.isHasNext());
                List<BTCommunication> upcomingItems = channelFeedResponse.getCommunications();
                // Reverses the upcoming page before display: items [A, B, C] become [C, B, A].
                Collections.reverse(upcomingItems);
                upcomingListAdapter.setCommunications(upcomingItems);
            }
            // Runs after the header text is set, since the model copies its title, description and
            // strapline from those views.
            updateChannelModel();
            hideMoreButton();
            channelBody.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        catch (
                Exception ex)
        {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onRequestSuccess", ex, this);
        }

    }

    /**
     * The model's ID comes from parseInt on the channel ID, so a value too large for an int throws
     * here and is reported by the caller's catch.
     */
    private void updateChannelModel()
    {
        channelModel.setTitle(channelTitle.getText().toString());
        channelModel.setDescription(channelLongDiscription.getText().toString());
        channelModel.setId(Integer.parseInt(channelID));
        channelModel.setStrapline(channelSubtitle.getText().toString());
        FeaturedWebcast featuredWebcastModel;
        // Featured webcast priority: first upcoming item, else first live/recorded item, else a
        // placeholder built below.
        if (upcomingList.size() > 0)
        {
            featuredWebcastModel = getCreatedFeaturedWebcast(upcomingList.get(0));
        }
        else if (liveRecordedList.size() > 0)
        {
            featuredWebcastModel = getCreatedFeaturedWebcast(liveRecordedList.get(0));
        }
        else
        {
            // The placeholder uses comm ID "0", so parseInt in getCreatedFeaturedWebcast succeeds,
            // and today's date with empty title and image URL.
            BTCommunication communication = new BTCommunication();
            communication.setCommID("0");
            communication.setDate(new Date());
            communication.setTitle("");
            communication.setPreviewImageURL("");
            featuredWebcastModel = getCreatedFeaturedWebcast(communication);
        }

        // Holds exactly one featured webcast, replacing any list loaded from the database.
        channelModel.setFeaturedWebcasts(Collections.singletonList(featuredWebcastModel));
        //if channel is already added then update
        if (isfavoriteChannel)
            updateFeaturedWebinarInDatabase();
    }

    /**
     * Copies the ID, title, start date and preview image of one communication into a
     * FeaturedWebcast tied to this channel.
     */
    private FeaturedWebcast getCreatedFeaturedWebcast(BTCommunication item)
    {
        FeaturedWebcast featuredWebcastModel = new FeaturedWebcast();
        // A communication ID that is not a decimal integer throws NumberFormatException here.
        featuredWebcastModel.setId(Integer.parseInt(item.getCommID()));
        featuredWebcastModel.setChannelID(Integer.parseInt(channelID));
        featuredWebcastModel.setTitle(item.getTitle());
        featuredWebcastModel.setStart(item.getDate());
        ThumbnailLink thumbnailLink = new ThumbnailLink();
        thumbnailLink.setHref(item.getPreviewImageURL());
        featuredWebcastModel.setThumbnailLink(thumbnailLink);
        return featuredWebcastModel;
    }

    /**
     * Fills the header only while the title view is still empty and the response has a title, so
     * the first such response, or the stored favorite text, wins and later pages do not overwrite
     * it.
     */
    private void setChannelDetailsText(BTChannelFeedResponse response)
    {
        // The equals test compares the view's CharSequence with a String, so the length check is
        // what detects the empty title.
        if (response.getChannelTitle() != null && (channelTitle.getText().equals("") || channelTitle.getText().length() == 0))
        {
            channelTitle.setText(response.getChannelTitle());
            channelSubtitle.setText(response.getChannelSubtitle());
            channelDiscription.setText(response.getChannelDisc());
            channelLongDiscription.setText(response.getChannelDisc());
        }
    }

    private void hideMoreButton()
    {
    }

    /**
     * Shows the upcoming list with its tab line in the theme color, the same state that tapping
     * the upcoming tab sets.
     */
    private void showUpcomingTab()
    {
        tabUppcomingLine.setBackgroundColor(getResources().getColor(R.color.primary_theme_color));
        tabLiveRecordedLine.setBackgroundColor(getResources().getColor(R.color.snow_white));
        upcomingRecyclerView.setVisibility(View.VISIBLE);
        liveRecordedRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Any failed feed request, first page or later, closes the screen.
     */
    @Override
    public void onRequestFailure(HttpRequest request, int code, String message)
    {
        finish();
    }

    @Override
    public void onRequestProgressUpdate(HttpRequest request, int progress)
    {

    }

    @Override
    public void onRequestPostExecute(HttpRequest request)
    {

    }

    @Override
    public void onCommunicationStatusChanged(BTCommunication item)
    {

    }

    @Override
    public void onOptionsClick(BTCommunication item, MenuItem optionButton)
    {

    }

    /**
     * Called by an adapter when it needs more items; bumps only that feed's page before requesting
     * it.
     */
    @Override
    public void onLoadNextPage(String feedType)
    {
        try
        {
            if (feedType.equals("LIVE_RECORDED"))
            {
                pageLiveRecorded++;
                loadChannelFeedLiveRecorded();
            }
            if (feedType.equals("UPCOMING"))
            {
                pageUpcoming++;
                loadChannelFeedUpcoming();
            }
        }
        catch (
                Exception ex)
        {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onLoadNextPage", ex, this);
        }
    }

    /**
     * Behaves as a picker when opened with the details request code, returning the tapped item;
     * otherwise it opens the item's own details screen.
     */
    @Override
    public void onFeedClicked(BTCommunication item)
    {
        try
        {
            // The item is sent back as an intent extra under "Communication", so the caller reads
            // that key from the result.
            if (requestCode == Constants.REQUEST_CODE.DETAILS_ACTVITY__REQUEST_CODE)
            {
                Intent data = new Intent();
                data.putExtra("Communication", item);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
            else
                BTFeedDetailsActivity.load(this, item, ACTIVITY_NAME);
            // Sent on both paths after the navigation call; parseLong on the item's channel ID
            // throws if it is not numeric.
            Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS), getString(R.string.ACTION_SHOW_DETAILS), item.getTitle(), Long.parseLong(item.getChannelID()));
        }
        catch (
                Exception ex)
        {
            // On any error the screen closes before the error is reported.
            finish();
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onFeedClicked", ex, this);
        }
    }


    /**
     * Dispatches the screen's click handlers by view ID; the favorite button is also routed here.
     */
    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                case R.id.more_info:
                    // Toggles between short and long description using the short view's visibility
                    // as the current state, and swaps the button label to match.
                    if (channelDiscription.getVisibility() == View.VISIBLE)
                    {
                        channelDiscription.setVisibility(View.GONE);
                        channelLongDiscription.setVisibility(View.VISIBLE);
                        moreDescription.setText(getString(R.string.hide_details));
                    }
                    else
                    {
                        channelDiscription.setVisibility(View.VISIBLE);
                        channelLongDiscription.setVisibility(View.GONE);
                        moreDescription.setText(getString(R.string.show_details));
                    }
                    break;

                case R.id.tab_live_recorded:
                    tabUppcomingLine.setBackgroundColor(getResources().getColor(R.color.snow_white));
                    tabLiveRecordedLine.setBackgroundColor(getResources().getColor(R.color.primary_theme_color));
                    upcomingRecyclerView.setVisibility(View.GONE);
                    liveRecordedRecyclerView.setVisibility(View.VISIBLE);
                    break;

                case R.id.tab_upcoming:
                    tabUppcomingLine.setBackgroundColor(getResources().getColor(R.color.primary_theme_color));
                    tabLiveRecordedLine.setBackgroundColor(getResources().getColor(R.color.snow_white));
                    upcomingRecyclerView.setVisibility(View.VISIBLE);
                    liveRecordedRecyclerView.setVisibility(View.GONE);
                    break;

                case R.id.share_channel:
                    // Sharing needs a user token; without one a login prompt is shown instead.
                    if (SharedPreferencesUtil.getUserToken() != null)
                    {
                        Utility.shareChannel(channelTitle.getText().toString(), channelID, this);
                    }
                    else
                    {
                        redirectToLogin(this);
                        return;
                    }
                    break;

                case R.id.fav_channel:
                    onFavoriteChannelClick();
                    break;
            }
        }
        catch (
                Exception ex)
        {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onClick", ex, this);
        }
    }

    /**
     * Offers a login dialog; only the positive button opens the login screen, and Cancel passes no
     * listener.
     */
    private void redirectToLogin(final Activity context)
    {
        Utility.showDialogWithOptions(context, "MelteLin", context.getString(R.string.default_login_suggested_msg), "Log in", "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                LoginScreen.load(context);
            }
        }, null);
    }

    /**
     * Flips isfavoriteChannel only after the database call, so a click that returns early leaves
     * the flag and icon unchanged.
     */
    private void onFavoriteChannelClick()
    {
        if (SharedPreferencesUtil.getUserToken() != null)
        {
            if (this.isfavoriteChannel)
                removeChannelFromDatabase();
            else
            {
                // only add once the channel details have been filled in
                if (channelTitle.getText().length() == 0 || channelSubtitle.getText().length() == 0)
                    return;

                // Stores the current channelModel, which holds the last built title and featured
                // webcast.
                addChannelFromDatabase();
            }
            // The flag is inverted instead of read back from the database, so it assumes the add
            // or remove call succeeded.
            this.isfavoriteChannel = !this.isfavoriteChannel;
            this.favoriteStatusUpdate();
        }
        else
            redirectToLogin(this);
    }

    /**
     * Saves channelModel as a favorite and confirms with a short toast.
     */
    private void addChannelFromDatabase()
    {
        DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.AddChannelInfo(channelModel));
        Toast.makeText(this, "Channel added to favorites.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes the stored channel by its numeric ID and confirms with a short toast.
     */
    private void removeChannelFromDatabase()
    {
        DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.RemoveChannelWithID(Integer.parseInt(channelID)));
        Toast.makeText(this, "Channel removed from favorites.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Overwrites the stored channel row with the current channelModel.
     */
    private void updateFeaturedWebinarInDatabase()
    {
        DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.UpdateChannelInfo(channelModel));
    }

    /**
     * A stored channel for this ID means the channel is a favorite; the stored row also becomes
     * channelModel.
     */
    private boolean getFavoriteStatus()
    {
        Channel channel = (Channel) DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.GetChannelByID(Integer.parseInt(channelID)));
        if (channel != null)
        {
            channelModel = channel;
            return true;
        }
        return false;
    }

    /**
     * Public handler taking a View, in the form used by XML onClick attributes; without a user
     * token it shows the subscribed-content login prompt.
     */
    public void showMyChannels(View view)
    {
        try
        {
            if (SharedPreferencesUtil.getUserToken() != null)
            {

                // Values: 0 opens the subscribed-channels list and closes; 1 restarts the
                // navigation activity in a fresh task with REQUEST_FROM 3; 2 just closes. Any other
                // value, including the default -1, does nothing.
                int requestFrom = getIntent().getIntExtra("REQUEST_FROM", -1);
                switch (requestFrom)
                {
                    case Constants.REQUEST_FROM.NAVIGATION_ACTVITY:
                        onMyChannelsClick();
                        finish();
                        break;
                    case Constants.REQUEST_FROM.DETAILS_ACTVITY:
                        Intent intent = new Intent(this, BTNavigationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("REQUEST_FROM", Constants.REQUEST_FROM.CHANNELS_DETAIL_ACTVITY);
                        startActivity(intent);
                        finish();
                        break;
                    case Constants.REQUEST_FROM.SUBSCRIBED_CHANNEL_ACTVITY:
                        finish();
                        break;
                }
            }
            else
                redirectToLogin();
        }
        catch (
                Exception ex)
        {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::showMyChannels", ex, this);
        }
    }

    private void onMyChannelsClick()
    {
        Intent channelsIntent = new Intent(this, SubscribedChannelsActivity.class);
        startActivity(channelsIntent);
    }

    /**
     * Same login dialog as the other overload, but with a message about viewing subscribed
     * content.
     */
    private void redirectToLogin()
    {
        Utility.showDialogWithOptions(this, "MelteLin", "In Order to view subscribed content you need to Login", "Log in", "Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                LoginScreen.load(ChannelDetails.this);
            }
        }, null);
    }

}
