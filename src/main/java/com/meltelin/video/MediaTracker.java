/*
 * Accumulates how many milliseconds of media have been played by adding the gap between each newly
 * reported position and the last tracked one. Callbacks from the video view feed positions in. A
 * nested Handler polls while playing, and after each buffer period it folds the current player
 * position into the total and calls the subclass's bufferRequest. resume must be called to start
 * the polling loop and pause stops it. isPlaying is shared between the callbacks and the handler.
 */
package com.meltelin.video;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.midenex.http.utils.LogUtil;

import java.lang.ref.WeakReference;

public abstract class MediaTracker implements ObservableVideoView.IVideoViewEventListener {

	private boolean isPlaying;
	/**
	 * Milliseconds between polling ticks of the handler.
	 */
	static final int updatePeriod = 500;
	/**
	 * Tick time in milliseconds (240 ticks of 500) that must pass between buffer requests.
	 */
	static final int bufferPeriod = 60 * 2 * 1000;

	/**
	 * Player position in milliseconds that the next difference is measured from.
	 */
	private long lastTrackedPosition = 0;
	private long accumulatedTime = 0;
	
	private MediaPlayer mediaPlayer;
	
	private final UpdateHandler updateHandler;

	public MediaTracker(MediaPlayer mediaPlayer) {
		super();
		this.mediaPlayer = mediaPlayer;
		this.updateHandler = new UpdateHandler(this);
	}

	private long update() {
		return update(updateMediaPlayerPosition());
	}

	private long updateMediaPlayerPosition() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Example: lastTrackedPosition 1000 and position 4500 add 3500 to the total. A backwards
	 * position gives a negative difference, which is logged with a distinct prefix and added as it
	 * is.
	 */
	private long update(long position) {
		long diff = position - lastTrackedPosition;
		if (diff < 0) {
			LogUtil.log("MediaTracker", "========= time update from " + lastTrackedPosition + " to " + position + " (" + diff + ")");
		} else {
			LogUtil.log("MediaTracker", "time update from " + lastTrackedPosition + " to " + position + " (" + diff + ")");
		}

		accumulatedTime += diff;
		lastTrackedPosition = position;
		
		return diff;
	}

	private void updateAndBuffer(long position) {
		update(position);
		bufferRequest();
	}
	
	private void updateAndBuffer() {
		update();
		bufferRequest();
	}
	
	public long getAccTime() {
		LogUtil.log("MediaTracker", "get acc time: " + accumulatedTime);
		return accumulatedTime;
	}

	public void onVideoFinished(MediaPlayer player) {
		player.setLooping(false);
		LogUtil.log("MediaTracker", "---finished: " + mediaPlayer.getDuration());
		// Tops the total up to the full duration, then tracking restarts from 0 for a possible
		// replay.
		update(mediaPlayer.getDuration());
		this.lastTrackedPosition = 0;
		isPlaying = false;
	}

	/**
	 * When a user pauses the video playback.
	 */
	@Override
	public void onVideoPause(long position) {
		LogUtil.log("MediaTracker", "---pause " + position);
		update(position);
	}

	@Override
	public void onVideoStopPlayback(long position) {
		LogUtil.log("MediaTracker", "---stop playback " + position);
		this.isPlaying = false;
		updateAndBuffer(position);
	}

	@Override
	public void onVideoStart(long position) {
		this.isPlaying = true;
	}

	@Override
	public void onVideoSeek(long startPosition, long endPosition) {
		LogUtil.log("MediaTracker", "---video seek from " + startPosition + " to " + endPosition);

		// Example: last 8000 and a seek from 10000 to 30000 add 2000, then tracking jumps to
		// 30000, so the skipped span is not counted.
		if (isPlaying) {
			//update with old time
			update(startPosition);
		}

		lastTrackedPosition = endPosition;
	}

	public void pause() {
		LogUtil.log("MediaTracker", "---pause activity ");
		isPlaying = false;
		// Dropping the pending tick ends the self-rescheduling polling loop.
		updateHandler.removeMessages(0);
	}

	public void resume() {
		isPlaying = true;
		updateHandler.sendEmptyMessage(0);
	}

	/** 
	 * Called when buffer period has expired
	 */
	protected abstract void bufferRequest();

	/**
	 * Holds the tracker weakly so queued messages don't keep it alive; once it is collected, the
	 * loop stops rescheduling.
	 */
	private static class UpdateHandler extends Handler {

		private final WeakReference<MediaTracker> mediaTrackerWeakReference;

		int count = 0;

		public UpdateHandler(MediaTracker mediaTracker) {
			mediaTrackerWeakReference = new WeakReference<MediaTracker>(mediaTracker);
		}

		@Override
		public void handleMessage(Message msg) {
			MediaTracker mediaTracker = mediaTrackerWeakReference.get();
			if (mediaTracker == null) {
				return;
			}

			// count is tick time in milliseconds and keeps growing while paused, so the request
			// fires on the first tick after playing resumes.
			if (count >= bufferPeriod) {
				if (mediaTracker.isPlaying) {
					LogUtil.log("MediaTracker", "---handler");
					super.handleMessage(msg);
					mediaTracker.updateAndBuffer();
					count = 0;
				}
			}

			count += updatePeriod;
			sendEmptyMessageDelayed(0, updatePeriod);
		}
	}

}
