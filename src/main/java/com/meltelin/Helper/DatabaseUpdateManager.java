/*
 * Refreshes cached channel data and favourite webinars from the web service. The singleton keeps
 * the context from its first getInstance call. startAllUpdates resets all state and runs both
 * refreshes only when more than an hour has passed since the stored last update time. Each channel
 * is asked first for its upcoming feed. A channel without one moves on to a one-item live/recorded
 * request. A found webinar is stored as the channel's featured webcast. Failed channels are
 * retried after the other pools drain, until the fourth failure aborts. The listener is told when
 * the channel chain finishes or aborts, and separately when the webinar reply is stored.
 */
package com.meltelin.Helper;

import android.content.Context;
import android.util.Log;

import com.meltelin.BTModels.BTChannelFeedResponse;
import com.meltelin.BTModels.BTFeedsResponse;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebHttp.ISingleton;
import com.meltelin.WebServices.ChannelFeedsServiceLiveRecoreded;
import com.meltelin.WebServices.ChannelFeedsServiceUpcoming;
import com.meltelin.WebServices.FeedsDetailsService;
import com.meltelin.db.impl.BTChannelDBRequest;
import com.meltelin.db.impl.BTCommunicationDBRequest;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.http.model.Channel;
import com.meltelin.http.model.FeaturedWebcast;
import com.meltelin.http.model.ThumbnailLink;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton that refreshes each stored channel's featured webinar through a chain of requests.
 * Each response starts the next request, working through three pools: pending channels, channels
 * with no upcoming webinar, and failed channels. The stored favourite webinars are refreshed
 * beside them, all in one request.
 */
public class DatabaseUpdateManager implements IHttpRequestStatusReceiver, ISingleton {

    private static DatabaseUpdateManager databaseUpdateManager;
    private Context mContext;
    private UpdateStatusListener mUpdateStatusListener;

    /**
     * Channels still waiting for their upcoming-feed request.
     */
    private HashSet<Integer> mChannelPool;
    /**
     * Channels that had no upcoming webinar and still wait for the live/recorded request.
     */
    private HashSet<Integer> mChannelHasNoUpcomingPool;
    /**
     * Failed channels, moved back into mChannelPool once both other pools have no idle channel.
     */
    private HashSet<Integer> mChannelFailResponsePool;
    /**
     * Channels whose request has been sent and whose response has not arrived yet.
     */
    private final HashSet<Integer> mChannelInFlight = new HashSet<>();

    /**
     * Milliseconds since the epoch, read from shared preferences and written again by
     * notifyChanges.
     */
    private long mLastUpdateTime;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    private final long UPDATE_INTERVAL = 60 * 60 * 1000;                // every one Hours.

    /**
     * Incremented on each failed channel request. On the fourth failure the count is 4, which is
     * more than 3, so the update aborts.
     */
    private int apiFailCount;


    private DatabaseUpdateManager(){
        mLastUpdateTime = SharedPreferencesUtil.getLastDBUpdate();
        apiFailCount = 0;
    }

    /**
     * A context passed in a later call is ignored, because fields are only filled when the
     * instance is first created.
     */
    public static DatabaseUpdateManager getInstance(Context context) {
        if (databaseUpdateManager == null) {
            databaseUpdateManager = new DatabaseUpdateManager();
            databaseUpdateManager.mContext = context;
            databaseUpdateManager.mChannelPool = new HashSet<>();
            databaseUpdateManager.mChannelHasNoUpcomingPool = new HashSet<>();
            databaseUpdateManager.mChannelFailResponsePool = new HashSet<>();
        }
        Log.i("DatabaseUpdateManager", "DatabaseUpdateManager Started");
        return databaseUpdateManager;
    }

    public UpdateStatusListener getmUpdateStatusListener() {
        return mUpdateStatusListener;
    }

    public void setmUpdateStatusListener(UpdateStatusListener mUpdateStatusListener) {
        this.mUpdateStatusListener = mUpdateStatusListener;
    }

    public void startAllUpdates(){

        apiFailCount = 0;
        mChannelPool.clear();
        mChannelFailResponsePool.clear();
        mChannelHasNoUpcomingPool.clear();
        mChannelInFlight.clear();
        mLastUpdateTime = SharedPreferencesUtil.getLastDBUpdate();

        // With a last update stored at T, the refresh runs only when the current time is after T +
        // 3,600,000.
        if (System.currentTimeMillis() > (mLastUpdateTime + UPDATE_INTERVAL)){
            startChannelUpdates();
            startWebinarUpdates();
        }

    }

    /**
     * Fills mChannelPool with every stored channel but sends at most three requests. Each response
     * then pulls the next channel through makeCallForNextChannelUpdate.
     */
    public void startChannelUpdates(){
        Log.i("DatabaseUpdateManager", "*** Upadte Started ***");

        apiFailCount = 0;
        List<Channel> channelList = (List<Channel>) DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.GetAllChannelIfo());
        int limit = 0;

        for (Channel channel : channelList){
            mChannelPool.add(channel.getId());

            // only the first three channels are requested right away, the rest follow one by one
            if (limit < 3) {
                limit++;
                loadChannelFeedUpcoming(channel.getId());
            }

        }

        Log.i("DatabaseUpdateManager", "Favorited channel total Count : " + channelList.size());


    }

    /**
     * Asks for every stored favourite webinar in one request, its ids written channelID-id and
     * comma separated; the reply updates the stored rows. Nothing is asked when none is stored or
     * there is no network.
     */
    public void startWebinarUpdates(){
        List<BTCommunication> communications = (List<BTCommunication>) DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.GetAllCommunication());
        if (communications.isEmpty() || !Utility.isNetworkAvailable(mContext)) {
            return;
        }

        // Two stored webinars 100 and 101 of channel 7 give "7-100,7-101".
        StringBuilder webCastIds = new StringBuilder();
        for (BTCommunication communication : communications) {
            if (webCastIds.length() > 0) {
                webCastIds.append(",");
            }
            webCastIds.append(communication.getChannelID()).append("-").append(communication.getCommID());
        }

        FeedsDetailsService feedsService = new FeedsDetailsService(mContext);
        feedsService.setWebCastIds(webCastIds.toString());
        feedsService.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(feedsService, HttpRequest.Priority.HIGH);
    }

    public void updateFinished() {
        notifyChanges();
        Log.i("DatabaseUpdateManager", "*** Upadte Successful ***");
    }

    /**
     * mChannelInFlight is left as it is, so requests already sent still come back through the
     * handlers below.
     */
    private void abortUpdate(){
        mChannelPool.clear();
        mChannelFailResponsePool.clear();
        mChannelHasNoUpcomingPool.clear();
        notifyChanges();
        Log.i("DatabaseUpdateManager", "*** Abort Update ***");
    }

    /**
     * Runs on both finish and abort. The stored time it writes makes startAllUpdates wait another
     * hour.
     */
    private void notifyChanges(){
        if (mUpdateStatusListener != null){
            mUpdateStatusListener.channelUpdateFinished();
        }
        SharedPreferencesUtil.setLastDBUpdate(System.currentTimeMillis());
    }

    /**
     * Without a network nothing is queued and the channel is not marked in flight, so it stays in
     * its pool.
     */
    private void loadChannelFeedUpcoming(int channelId) {
        if (Utility.isNetworkAvailable(mContext)) {
            ChannelFeedsServiceUpcoming channelFeedsServiceUpcoming = new ChannelFeedsServiceUpcoming(mContext);
            channelFeedsServiceUpcoming.setChannelId(channelId);
            channelFeedsServiceUpcoming.setHttpRequestStatusReceiver(this);
            mChannelInFlight.add(channelId);
            HttpRequestQueue.getInstance().addHttpRequest(channelFeedsServiceUpcoming, HttpRequest.Priority.HIGH);
            Log.i("DatabaseUpdateManager", "loadChannelFeedUpcoming");
        }
    }

    /**
     * Page 1 with size 1 returns at most one live or recorded webinar, which becomes the featured
     * one.
     */
    private void loadChannelFeedLiveRecorded( int channelId){

        if (Utility.isNetworkAvailable(mContext)) {
            ChannelFeedsServiceLiveRecoreded channelFeedsService = new ChannelFeedsServiceLiveRecoreded(mContext);
            channelFeedsService.setChannelId(channelId);
            channelFeedsService.setPageNumber(1);
            channelFeedsService.setPageSize(1);
            channelFeedsService.setHttpRequestStatusReceiver(this);
            mChannelInFlight.add(channelId);
            HttpRequestQueue.getInstance().addHttpRequest(channelFeedsService, HttpRequest.Priority.HIGH);
        }

        Log.i("DatabaseUpdateManager", "loadChannelFeedLiveRecorded");

    }

    /**
     * The channel drops out of every pool with no database change. It already left mChannelPool
     * when it had no upcoming webinar.
     */
    private void thisChannelHasNoLiveOrRecordedWebinars(int channelId){

        mChannelInFlight.remove(channelId);
        mChannelHasNoUpcomingPool.remove(channelId);
        makeCallForNextChannelUpdate();

    }

    private void thisChannelHasNoUpcomingWebinar(int channelId){

        mChannelInFlight.remove(channelId);
        mChannelPool.remove(channelId);
        mChannelHasNoUpcomingPool.add(channelId);
        makeCallForNextChannelUpdate();
    }

    /**
     * Removing the channel from all three pools covers a reply from either request kind.
     */
    private void makeUpdatesForChannel(BTCommunication communication){
        int id = Integer.parseInt(communication.getChannelID());
        mChannelInFlight.remove(id);
        mChannelHasNoUpcomingPool.remove(id);
        mChannelPool.remove(id);
        // Stored before the next call, which reports the finished update to the screen once no
        // channel is left.
        updateFeaturedWebinarInDatabase(communication);
        makeCallForNextChannelUpdate();
    }

    /**
     * The Channel carries only the ID and a single featured webcast. What else UpdateChannelInfo
     * keeps is decided by that request.
     */
    private void updateFeaturedWebinarInDatabase(BTCommunication communication) {

        Channel cachedChannel = new Channel();
        cachedChannel.setId(Integer.parseInt(communication.getChannelID()));
        cachedChannel.setFeaturedWebcasts(Collections.singletonList(getCreatedFeaturedWebcast(communication)));
        DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.UpdateChannelInfo( cachedChannel ));

    }

    /**
     * Integer.parseInt throws on non-numeric IDs. The exception reaches the catch in
     * onRequestSuccess, and then the next channel is not requested.
     */
    private FeaturedWebcast getCreatedFeaturedWebcast(BTCommunication communication){
        FeaturedWebcast featuredWebcast = new FeaturedWebcast();
        featuredWebcast.setId(Integer.parseInt(communication.getCommID()));
        featuredWebcast.setChannelID(Integer.parseInt(communication.getChannelID()));
        featuredWebcast.setTitle(communication.getTitle());
        featuredWebcast.setStart(communication.getDate());

        ThumbnailLink thumbnailLink = new ThumbnailLink();
        thumbnailLink.setHref(communication.getPreviewImageURL());
        featuredWebcast.setThumbnailLink(thumbnailLink);

        return featuredWebcast;
    }

    /**
     * The failed channel is removed from flight before the check, so an abort leaves it out of the
     * in-flight set.
     */
    private void thisChannelRequestFailed(int channelId){
        mChannelInFlight.remove(channelId);
        if (apiFailCount > 3){
            abortUpdate();
            return;
        }
        mChannelFailResponsePool.add(channelId);
        mChannelHasNoUpcomingPool.remove(channelId);
        mChannelPool.remove(channelId);
        makeCallForNextChannelUpdate();

    }

    /**
     * Called after every handled channel response. It sends at most one request, so the number in
     * flight never grows past the first three. The order is pending upcoming requests, then
     * live/recorded requests, then a retry of the failures.
     */
    private void makeCallForNextChannelUpdate(){

        Log.i("DatabaseUpdateManager", "mChannelPool  Count : " + mChannelPool.size());
        Log.i("DatabaseUpdateManager", "mChannelHasNoUpcomingPool  Count : " + mChannelHasNoUpcomingPool.size());
        Log.i("DatabaseUpdateManager", "mChannelFailResponsePool  Count : " + mChannelFailResponsePool.size());

        Integer channelId;
        if ((channelId = pickIdleChannel(mChannelPool)) != null){
            loadChannelFeedUpcoming(channelId);
        }

        else if ((channelId = pickIdleChannel(mChannelHasNoUpcomingPool)) != null){
            loadChannelFeedLiveRecorded(channelId);
        }

        else if (! mChannelFailResponsePool.isEmpty()){
            // retry the failed channels
            mChannelPool.addAll(mChannelFailResponsePool);
            mChannelFailResponsePool.clear();
            channelId = pickIdleChannel(mChannelPool);
            if (channelId != null) {
                loadChannelFeedUpcoming(channelId);
            }
        }

        else if (mChannelInFlight.isEmpty()) {
            updateFinished();
        }

    }

    /**
     * Returns the first ID in HashSet iteration order that is not in flight. It returns null when
     * the pool is empty or all its channels are in flight.
     */
    private Integer pickIdleChannel(HashSet<Integer> pool){
        for (Integer id : pool) {
            if (!mChannelInFlight.contains(id)) {
                return id;
            }
        }
        return null;
    }

    @Override
    public void onRequestPreExecute(HttpRequest httpRequest) {

    }

    @Override
    public void onRequestSuccess(HttpRequest httpRequest) {
        String TAG = "DatabaseUpdateManager";
        Log.i(TAG, "onRequestSuccess");

        try {
            if (httpRequest instanceof ChannelFeedsServiceUpcoming) {

                BTChannelFeedResponse channelFeedResponse = new BTChannelFeedResponse((JSONObject) httpRequest.getProcessedObject());
                List<BTCommunication> communications = new ArrayList<>();
                communications = channelFeedResponse.getCommunications();

                // Collections.reverse changes the list returned by getCommunications in place.
                // get(0) then takes what was its last element.
                Collections.reverse(communications);

                if (communications.size() > 0) {
                    BTCommunication firstUpcomingWebinar = communications.get(0);
                    makeUpdatesForChannel(firstUpcomingWebinar);
                } else {
                    thisChannelHasNoUpcomingWebinar((int) ((ChannelFeedsServiceUpcoming) httpRequest).getChannelId());
                }

            }

            // These checks are independent ifs, but each request is an instance of one service
            // class, so at most one branch does work.
            if (httpRequest instanceof ChannelFeedsServiceLiveRecoreded) {

                BTChannelFeedResponse channelFeedResponse = new BTChannelFeedResponse((JSONObject) httpRequest.getProcessedObject());

                if (channelFeedResponse.getCommunications().size() > 0) {
                    BTCommunication btCommunication = channelFeedResponse.getCommunications().get(0);
                    makeUpdatesForChannel(btCommunication);
                } else {
                    thisChannelHasNoLiveOrRecordedWebinars((int) ((ChannelFeedsServiceLiveRecoreded) httpRequest).getChannelId());
                }
            }

            if (httpRequest instanceof FeedsDetailsService) {

                // Each stored favourite webinar takes its status from the reply.
                BTFeedsResponse feedsResponse = new BTFeedsResponse((JSONObject) httpRequest.getProcessedObject());
                // Every webinar in the reply is written back, whether or not it matches a stored
                // row; the matching is left to UpdateCommunicationInfo.
                for (BTCommunication communication : feedsResponse.getCommunications()) {
                    DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.UpdateCommunicationInfo(communication));
                }

                if (mUpdateStatusListener != null) {
                    mUpdateStatusListener.webinarUpdateFinished();
                }
            }

        } catch (Exception e) {
            // An exception ends the handling for this response, so the channel chain is not
            // advanced from it.
            DiagnosisManager.ReportError(getClass().getSimpleName()+"::onRequestSuccess",e,mContext);
        }

    }

    @Override
    public void onRequestFailure(HttpRequest httpRequest, int errorCode, String errorMsg) {

        // A failed webinar refresh ends there; the failure count is the channel chain's.
        if (httpRequest instanceof FeedsDetailsService) {
            return;
        }

        try {
            apiFailCount++;
            // Any request other than an upcoming-feed request is read as a live/recorded request
            // to get its channel ID.
            long channelId = httpRequest instanceof ChannelFeedsServiceUpcoming
                    ? ((ChannelFeedsServiceUpcoming) httpRequest).getChannelId()
                    : ((ChannelFeedsServiceLiveRecoreded) httpRequest).getChannelId();
            thisChannelRequestFailed((int) channelId);

        } catch ( Exception e ) {
            DiagnosisManager.ReportError(getClass().getSimpleName() +"::onRequestFailure",e,mContext);
        }

        Log.i("DatabaseUpdateManager", "onRequestFailure");

    }

    @Override
    public void onRequestPostExecute(HttpRequest httpRequest) {

    }

    @Override
    public void onRequestProgressUpdate(HttpRequest httpRequest, int i) {

    }

    /**
     * channelUpdateFinished is called after a finished or aborted channel chain.
     * webinarUpdateFinished is called after the webinar reply is stored.
     */
    public interface UpdateStatusListener {
        void channelUpdateFinished();
        void webinarUpdateFinished();
    }

}
