/*
 * Runs as a background service that uploads stored tracking rows in batches and deletes them once
 * the server accepts a batch. Handler messages drive all the work: creation posts a retry message
 * that polls the database, and a non-empty result sends one batch grouped by view ID. A successful
 * response deletes the sent rows and posts an immediate message for the next batch. Empty polls
 * and failures reschedule after 20 seconds. The service stops after three empty polls in a row,
 * after more than three failed sends in a row, or when no network is available.
 */
package com.meltelin.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.App;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.DiagnosisManager.Action;
import com.meltelin.db.impl.TracksTableRequests.DeleteTrackByID;
import com.meltelin.db.impl.TracksTableRequests.GetTracks;
import com.meltelin.db.model.Track;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.HTTPServiceProxyListener;
import com.midenex.http.impl.BatchTracking;
import com.midenex.http.utils.LogUtil;
import com.midenex.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

public class TrackService extends Service implements HTTPServiceProxyListener
{
	private final static String CLASS_NAME = "TrackService";
	public static final int ATTEMPTS_LIMIT = 3;
	public final static int RETRY_SERVICE_MSG_ID = 10001;
	public final static int ISSUE_TRACK_MSG_ID = 10002;
	/**
	 * Delay in milliseconds (20 s) before the next poll after an empty result or a failed send.
	 */
	private final long ServiceDelaly = 20000L;
	private TrackingServiceHandler handler;
	public final static int MAX_TRACKS_RETRY_COUNT = 3;
	public final static int MAX_TRACKS_TO_SEND = 20;
	/**
	 * Counts empty polls in a row; a non-empty poll or an ISSUE_TRACK message resets it.
	 */
	public int TracksRetryCount = 0;
	private int failedAttempt = 0;
	/**
	 * IDs of the batch currently in flight; replaced on every send and deleted in onResponse.
	 */
	List<Long> trackIDs;

	/**
	 * Starts the service only if it is not already listed among running services, so a running
	 * instance is not restarted.
	 */
	public static void startService()
	{
		if (!isRunning(App.getContext()))
		{
			load(App.getContext());
		}
	}

	private static ComponentName load(Context context)
	{
		LogUtil.log(CLASS_NAME, "load");
		Intent serviceIntent = new Intent(context.getApplicationContext(), TrackService.class);
		return context.getApplicationContext().startService(serviceIntent);
	}

	private static boolean isRunning(Context context)
	{
		LogUtil.log(CLASS_NAME, "isRunning");
		ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (TrackService.class.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		LogUtil.log(CLASS_NAME, "onCreate");
		// The handler is created in onCreate, which runs on the main thread, so every message is
		// handled there.
		handler = new TrackingServiceHandler();
		Message msg = new Message();
		msg.what = RETRY_SERVICE_MSG_ID;
		handler.sendMessageDelayed(msg, 0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogUtil.log(CLASS_NAME, "onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		LogUtil.log(CLASS_NAME, "onBind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		LogUtil.log(CLASS_NAME, "onUnbind");
		return true;
	}

	@Override
	public void onRebind(Intent intent)
	{
		LogUtil.log(CLASS_NAME, "onRebind");
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LogUtil.log(CLASS_NAME, "onStartCommand");
		// Work starts in onCreate, not here, so extra start calls do nothing more, and the system
		// does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	private void issueTrack()
	{
		LogUtil.log(CLASS_NAME, "issueTrack");
		// With no network nothing is rescheduled and the service stops, so the start made when the
		// network returns (NetworkChangeReceiver) creates it again.
		if (ToolsUtil.isNetworkAvailable(this))
		{
			List<Track> tracks = (List<Track>) DBUtilExecuter.executeDBRequest(new GetTracks());
			if (tracks.isEmpty())
			{
				LogUtil.log("BTTrack", "EmptyTracks");
				TracksRetryCount++;
				LogUtil.log(CLASS_NAME, String.valueOf(TracksRetryCount));
				Message msg = new Message();
				msg.what = RETRY_SERVICE_MSG_ID;
				handler.sendMessageDelayed(msg, ServiceDelaly);
			}
			else
			{
				TracksRetryCount = 0;
				sendNewTracksBatch(tracks);
			}
		}
		else
		{
			stopSelf();
		}
	}

	/**
	 * Takes the leading run of tracks that share the first track's view ID, stopping at the first
	 * different view ID or negative duration. The first track is always included. For views A, A,
	 * B, A, two tracks are sent; the rest are picked up by the next poll.
	 */
	private void sendNewTracksBatch(List<Track> emptyTracks)
	{
		trackIDs = new ArrayList<>();
		List<Track> newBatch = new ArrayList<>();
		String reqID = null;
		for (Track track : emptyTracks)
		{
			if (reqID == null)
			{
				reqID = track.getViewID();
				newBatch.add(track);
				trackIDs.add(track.getId());
				continue;
			}
			if (reqID != null && track.getDuration() >= 0 && reqID.equals(track.getViewID()))
			{
				newBatch.add(track);
				trackIDs.add(track.getId());
			}
			else
			{
				break;
			}
		}
		if (newBatch.size() > 0)
		{
			BatchTracking service = new BatchTracking(newBatch);
			service.setTaskListener(this);
			service.execute(TrackService.this);
		}
	}

	@Override
	public void onNoResponse(HTTPServiceProxy caller, Object request)
	{
		LogUtil.log(CLASS_NAME, "onNoResponse");
		failedAttempt();
	}

	private void failedAttempt()
	{
		// Only onResponse resets this counter, so it counts failures in a row.
		failedAttempt++;
		// The service stops on the fourth consecutive failure. Before that the kept rows are polled
		// again after the usual delay.
		if (failedAttempt > ATTEMPTS_LIMIT)
		{
			DiagnosisManager.ReportError("TrackService stopped after failing beyond ATTEMPTS_LIMIT", null, Action.no_prompt_only_log, "", "", this);
			LogUtil.log(CLASS_NAME, "TrackService stopped after failed ATTEMPTS_LIMIT");
			this.stopSelf();
		}
		else
		{
			handler.sendEmptyMessageDelayed(RETRY_SERVICE_MSG_ID, ServiceDelaly);
		}
	}

	@Override
	public void onStatusError(HTTPServiceProxy caller, Object request, String message, Object status)
	{
		LogUtil.log(CLASS_NAME, "onStatusError");
		failedAttempt();

	}

	private void sendMessageToHandler()
	{
		Message msg = new Message();
		msg.what = ISSUE_TRACK_MSG_ID;
		handler.sendMessage(msg);
	}

	private class TrackingServiceHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			// ISSUE_TRACK clears the empty-poll count before polling. RETRY_SERVICE stops once the
			// count reaches its limit. Any other message stops the service.
			super.handleMessage(msg);
			if (msg == null)
			{
				return;
			}
			switch (msg.what)
			{
			case ISSUE_TRACK_MSG_ID:
				TracksRetryCount = 0;
				issueTrack();
				break;
			case RETRY_SERVICE_MSG_ID:
				if (TracksRetryCount == MAX_TRACKS_RETRY_COUNT)
				{
					stopSelf();
				}
				else
				{

					issueTrack();
				}
				break;
			default:
				stopSelf();
				break;
			}
		}

	}

	@Override
	public void onCache(HTTPServiceProxy caller, Object request, Object cachedData)
	{

	}

	@Override
	public void postPercentage(HTTPServiceProxy caller, int percentage)
	{

	}

	@Override
	public void onInProgress(HTTPServiceProxy caller)
	{

	}

	@Override
	public void onStartService(HTTPServiceProxy caller, boolean allowCaching)
	{

	}

	@Override
	public void onNoInternetConnection(HTTPServiceProxy caller)
	{

	}

	@Override
	public void onUnexpectedResponse(HTTPServiceProxy caller, String response)
	{
		LogUtil.log(CLASS_NAME, "onUnexpectedResponse");
		failedAttempt();
	}

	@Override
	public void onSystemError(HTTPServiceProxy caller, Object request, Object e)
	{
		LogUtil.log(CLASS_NAME, "onSystemError");
		failedAttempt();
	}

	@Override
	public void onIOError(HTTPServiceProxy caller, Object request)
	{
		LogUtil.log(CLASS_NAME, "onIOError");
		failedAttempt();
	}

	@Override
	public void onServiceError(HTTPServiceProxy caller, Object request)
	{
		LogUtil.log(CLASS_NAME, "onServiceError");
		failedAttempt();
	}

	@Override
	public void onResponse(HTTPServiceProxy caller, Object request, Object response, Header[] headers)
	{
		LogUtil.log(CLASS_NAME, "onResponse");
		LogUtil.log("TrackServiceDuplicate", "correct response for request " + response);
		// Each sent row is deleted on its own. The ID list is then cleared, and ISSUE_TRACK is
		// posted so the next batch goes out with no delay.
		for (Long trackID : trackIDs)
		{
			DBUtilExecuter.executeDBRequest(new DeleteTrackByID(trackID));
		}
		trackIDs.clear();
		sendMessageToHandler();
		failedAttempt = 0;
	}

}
