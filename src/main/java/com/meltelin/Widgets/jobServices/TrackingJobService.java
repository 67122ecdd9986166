package com.meltelin.Widgets.jobServices;

import android.os.Handler;
import android.os.Message;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.db.impl.TracksTableRequests;
import com.meltelin.db.model.Track;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.HTTPServiceProxyListener;
import com.midenex.http.impl.BatchTracking;
import com.midenex.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Job that sends stored tracking records in batches, one view at a time, and deletes them from the
 * database after the server accepts them.
 */
public class TrackingJobService extends JobService implements HTTPServiceProxyListener {

    public static final int RETRY_SERVICE_MSG_ID = 10001;
    public static final int ISSUE_TRACK_MSG_ID = 10002;
    /**
     * After this many polls in a row find no tracks, the next retry message finishes the job.
     */
    public static final int MAX_TRACKS_RETRY_COUNT = 3;

    /**
     * Declared but not used; the size of a batch is limited only by the view-ID grouping.
     */
    public static final int MAX_TRACKS_TO_SEND = 20;

    /**
     * Delay between polls: 20 * 1000 = 20000 ms, or 20 seconds.
     */
    private final long ServiceDelaly = 20 * 1000;

    public int TracksRetryCount = 0;
    List<Long> trackIDs;

    @Override
    public void onResponse(HTTPServiceProxy proxy, Object requestData, Object responseData, Header[] responseHeaders) {
        // Only rows that were in the batch just sent are deleted, so tracks added since then stay
        // queued.
        for (Long id : trackIDs) {
            DBUtilExecuter.executeDBRequest(new TracksTableRequests.DeleteTrackByID(id));
        }
        trackIDs.clear();
        // Asks the handler to send the next batch at once, which resets the empty-poll counter.
        sendMessageToHandler();
        failedAttempt = 0;
    }

    public static final int ATTEMPTS_LIMIT = 3;
    private int failedAttempt = 0;

    private TrackingServiceHandler handler;
    private JobParameters job;

    @Override
    public boolean onStartJob(JobParameters params) {
        job = params;
        handler = new TrackingServiceHandler();
        Message message = new Message();
        message.what = RETRY_SERVICE_MSG_ID;
        handler.sendMessageDelayed(message, ServiceDelaly);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Called if the job must be stopped before jobFinished() has been called.
        // Returns true if the job should be restarted.
        // You will receive this call only if you did not call jobFinished(JobParameters, boolean)
        // yet and there are messages pending for your job.

        // Returning false from the system means your job is done and should be dropped from the
        // job queue. To retry a failed job there are two methods:

        // 1) Call jobFinished(JobParameters, boolean) from somewhere in your app with the
        // "needsReschedule" parameter set to true
        // or 2) Return true from this method

        // We don't need to worry about retrying this job, so return false
        return false;
    }

    private void issueTrack() {
        // With no network nothing is posted again, so the polling loop ends here.
        if (ToolsUtil.isNetworkAvailable(this)) {

            List<Track> tracks = (List<Track>) DBUtilExecuter.executeDBRequest(new TracksTableRequests.GetTracks());

            // An empty table counts as one empty poll and tries again in 20 s; with
            // MAX_TRACKS_RETRY_COUNT of 3, the job stops about 80 s after the last send.
            if (tracks.isEmpty()) {
                TracksRetryCount++;
                Message message = new Message();
                message.what = RETRY_SERVICE_MSG_ID;
                handler.sendMessageDelayed(message, ServiceDelaly);
            } else {
                TracksRetryCount = 0;
                sendNewTracksBatch(tracks);
            }
        }
    }

    /**
     * send new tracks batch by raising service
     */
    private void sendNewTracksBatch(List<Track> newTracks) {
        // The batch holds the leading tracks that share the first track's view ID; it ends at the
        // first track with another view or a negative duration.
        String viewID = null;
        trackIDs = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
        for (Track track : newTracks) {
            // The first track is always taken, whatever its duration.
            if (viewID == null) {
                viewID = track.getViewID();
                tracks.add(track);
                trackIDs.add(track.getId());
            } else if (viewID != null && track.getDuration() >= 0 && viewID.equals(track.getViewID())) {
                tracks.add(track);
                trackIDs.add(track.getId());
            } else {
                break;
            }
        }

        // If the batch is empty no request is made and no retry is posted.
        if (tracks.size() > 0) {
            BatchTracking batchTracking = new BatchTracking(tracks);
            batchTracking.setTaskListener(this);
            batchTracking.execute(this);
        }
    }

    @Override
    public void onNoResponse(HTTPServiceProxy proxy, Object requestData) {
        failedAttempt();
    }

    private void failedAttempt() {
        // The counter is increased first, so the job stops on the fourth failure (3 + 1) and
        // is reset only after a successful response; until then the kept rows are polled again.
        if (++failedAttempt > ATTEMPTS_LIMIT) {
            DiagnosisManager.ReportError("TrackService stopped after failing beyond ATTEMPTS_LIMIT", null, DiagnosisManager.Action.no_prompt_only_log, "", "", this);
            jobFinished(job, false);
        } else {
            handler.sendEmptyMessageDelayed(RETRY_SERVICE_MSG_ID, ServiceDelaly);
        }
    }

    @Override
    public void onNoInternetConnection(HTTPServiceProxy proxy) {

    }

    @Override
    public void onStartService(HTTPServiceProxy proxy, boolean isCache) {

    }

    @Override
    public void onIOError(HTTPServiceProxy proxy, Object requestData) {
        failedAttempt();

    }

    @Override
    public void onServiceError(HTTPServiceProxy proxy, Object requestData) {
        failedAttempt();

    }

    @Override
    public void onStatusError(HTTPServiceProxy proxy, Object requestData, String status, Object responseData) {
        failedAttempt();

    }

    @Override
    public void onSystemError(HTTPServiceProxy proxy, Object requestData, Object responseData) {
        failedAttempt();


    }

    @Override
    public void onCache(HTTPServiceProxy proxy, Object requestData, Object responseData) {

    }

    @Override
    public void onUnexpectedResponse(HTTPServiceProxy proxy, String errMessage) {
        failedAttempt();

    }

    @Override
    public void onInProgress(HTTPServiceProxy proxy) {

    }

    @Override
    public void postPercentage(HTTPServiceProxy proxy, int percent) {

    }

    private class TrackingServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case RETRY_SERVICE_MSG_ID:
                        // The counter must equal the limit exactly: the counter goes up by one on
                        // each empty poll and is reset by ISSUE_TRACK_MSG_ID.
                        if (TracksRetryCount == MAX_TRACKS_RETRY_COUNT) { // max retry count reached kill service
                            jobFinished(job, false);
                        } else {
                            issueTrack();
                        }
                        break;
                    case ISSUE_TRACK_MSG_ID:
                        TracksRetryCount = 0;
                        issueTrack();
                        break;
                    default:
                        stopSelf();
                        break;
                }
            }
        }
    }

    private void sendMessageToHandler() {
        Message message = new Message();
        message.what = ISSUE_TRACK_MSG_ID;
        handler.sendMessage(message);
    }
}
