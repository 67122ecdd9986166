/*
 * Extends the platform VideoView so that pause, start, seek and stop playback each report a
 * playback position to one optional listener. Each of these overrides reads the position before
 * delegating to VideoView, so the listener gets the position from before the state change. suspend
 * only logs.
 */
package com.meltelin.video;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.midenex.http.utils.LogUtil;

/**
 * A version of the VideoView, which adds call backs for the
 * cases of play, pause, seek and stop playback
 */
public class ObservableVideoView extends VideoView {
	
	/**
	 *	Callbacks for pause, play, seek and stop playback of the video
	 */
	public interface IVideoViewEventListener {
		void onVideoPause(long pausedPosition);

		void onVideoSeek(long startPosition, long endPosition);

		void onVideoStart(long fromPosition);
		
		void onVideoStopPlayback(long lastPosition);
	}
	
	/**
	 * A single listener that may be null; setting a new one replaces the previous one.
	 */
	IVideoViewEventListener videoListener;
	
	public void setVideoListener(IVideoViewEventListener videoListener) {
		this.videoListener = videoListener;
	}
	
	public ObservableVideoView(Context context) {
		super(context);
	}
	
	public ObservableVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableVideoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override
	public void pause() {
		LogUtil.log("PlayEvent","pause " + getCurrentPosition());
		// Read before super.pause so the reported position is where playback halted.
		long currentPosition = getCurrentPosition();
		super.pause();

		if (videoListener != null) {
			videoListener.onVideoPause(currentPosition);
		}
	}

	@Override
	public void start() {
		LogUtil.log("PlayEvent","start " + getCurrentPosition());
		long current = getCurrentPosition();
		super.start();
		if (videoListener != null) {
			videoListener.onVideoStart(current);
		}
	}

	@Override
	public void seekTo(int whereTo) {
		LogUtil.log("PlayEvent","seeking from " + getCurrentPosition() + " to " + whereTo);
		// from is read before super.seekTo, while to is the requested target rather than a
		// position read back from the player.
		long from = getCurrentPosition();
		long to = whereTo;
		super.seekTo(whereTo);
		if (videoListener != null) {
			// Listener exceptions are caught and printed here, so seekTo returns normally; the
			// other callbacks let them propagate.
			try {
				videoListener.onVideoSeek(from,to);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void stopPlayback() {
		LogUtil.log("PlayEvent","stop playback " + getCurrentPosition());
		long currentPosition = getCurrentPosition();
		super.stopPlayback();
		if (videoListener != null) {
			videoListener.onVideoStopPlayback(currentPosition);
		}
	}

	@Override
	public void suspend() {
		LogUtil.log("PlayEvent", "suspend " + getCurrentPosition());
		super.suspend();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public synchronized int getCurrentPosition() {
		return super.getCurrentPosition();
	}
}
