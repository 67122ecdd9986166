/*
 * Records one playback tracking event. startTracking stores the activity and the communication
 * response, then bufferRequest collects the language, OS release, screen size, device model, app
 * version and a stream-source label. bufferTrack combines these with the view, channel and
 * communication ids from the response into a Track, which is queued for insertion through
 * DBUtilExecuter. TrackService and the tracking job are started only when a network is available.
 * The private methods read the context and response that startTracking stores, so startTracking
 * must run first.
 */
package com.meltelin.Interface;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.meltelin.App;
import com.meltelin.Helper.Utility;
import com.meltelin.Widgets.jobServices.JobServiceDispatcherUtility;
import com.meltelin.db.impl.TracksTableRequests;
import com.meltelin.db.model.Track;
import com.meltelin.http.model.Feed;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.service.TrackService;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.utils.LogUtil;
import com.midenex.utils.ResourcesUtil;

import java.util.Locale;

public class CommunicationTracker {

    /**
     * Replaced on each startTracking call; used for window metrics, the version lookup and job
     * scheduling.
     */
    private Activity context;
    private ViewCommunicationResponse response;

    public void startTracking(Activity context, ViewCommunicationResponse response,
                              boolean isOfflinePlay, String streamSource, long fromPosition) {
        this.context = context;
        this.response = response;
        bufferRequest(streamSource, fromPosition, isOfflinePlay);
    }

    /**
     * Creates the track and sends to db...
     *
     * @param streamSource
     */
    private void bufferRequest(String streamSource, long fromPosition,
                               boolean isOfflinePlay) {
        LogUtil.log("TrackService", "bufferRequest");

        // The default locale's language name, shown in that same locale, for example "English".
        String lang = java.util.Locale.getDefault().getDisplayLanguage();

        String osVersion = android.os.Build.VERSION.RELEASE;

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        // The resolution string is height first: a 1080-wide, 1920-tall display gives "1920x1080".
        int resY = metrics.heightPixels;
        int resX = metrics.widthPixels;
        // Offline play is always labelled "local" and a non-null source is kept as given. A null
        // source becomes "hls" for audio or "progressive" for video; with any other format it
        // stays null and is sent as "streamSource:null".
        if (isOfflinePlay) streamSource = "local";
        else if (streamSource == null && response.getCommunication().getFormat().equals(Feed.FeedFormat.audio))
            streamSource = "hls";
        else if (streamSource == null && response.getCommunication().getFormat().equals(Feed.FeedFormat.video))
            streamSource = "progressive";

        // The last argument fills the Track's uid position.
        bufferTrack(fromPosition, response, lang, "Android " + osVersion,
                resY + "x" + resX, android.os.Build.MODEL, "AndroidNative_"
                        + ResourcesUtil.getVersion(context), "streamSource:" + streamSource);
    }

    /**
     * Puts a track request in the db
     *
     * @param offset
     * @param response
     * @param lang
     * @param osVersion
     * @param res
     * @param model
     * @param appVersion
     * @param uid
     */
    private void bufferTrack(long offset, ViewCommunicationResponse response,
                             String lang, String osVersion, String res, String model,
                             String appVersion, String uid) {
        LogUtil.log("TrackService", "bufferTrack");

        Track track = new Track(response.getView().getId(), offset, response
                .getChannel().getId(), response.getCommunication().getId(),
                lang, osVersion, res, model, appVersion, uid);

        // The insert is queued whatever the connectivity, so the track is kept for a later upload.
        DBUtilExecuter.executeDBRequest(new TracksTableRequests.AddTrack(track));
        if (Utility.isNetworkAvailable(App.getContext())) {
            TrackService.startService();
            JobServiceDispatcherUtility.trackingJobService(context);
        }
    }
}
