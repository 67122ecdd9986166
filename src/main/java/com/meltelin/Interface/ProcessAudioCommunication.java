/*
 * Plays an audio communication alongside a synchronized slide view. playAudioCommunication creates
 * a MediaPlayer and a SlideShowVideoView, requests audio focus and starts an asynchronous prepare.
 * It also attaches a CustomFullScreenMediaController that drives playback through this class's
 * MediaPlayerControl methods, and starts a 50 ms handler loop that builds the SlideShow lazily and
 * advances it with updateTime. onPrepared seeks to the start position and starts playback; before
 * then the controller's start, pause, seek, duration and position calls leave the player
 * untouched. Focus changes pause and resume the player. Completion and audioStopped stop the loop,
 * and audioStopped also releases the player.
 */
package com.meltelin.Interface;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.custom.CustomFullScreenMediaController;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.service.BackgroundPlayService;
import com.meltelin.video.SlideShow;
import com.meltelin.video.SlideShowVideoView;

/**
 * Implements MediaPlayerControl so the controller reaches the player only through the guarded
 * methods below.
 */
public class ProcessAudioCommunication implements SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener, MediaController.MediaPlayerControl,
        View.OnTouchListener, CustomFullScreenMediaController.ActionListner {

    private BTFeedDetailsActivity mActivity;
    private MediaPlayer mAudioPlayer;
    private boolean mIsPlaying;
    private ViewCommunicationResponse response;
    private View mPlayerView;
    private VideoPlaybackConsole videoListener;
    private SlideShow slideShow;
    private CustomFullScreenMediaController mediaController;
    private Context context;
    private Handler handlerSlides;
    // A downloaded webinar plays from its file, and its slides are the files beside it.
    private boolean offline;
    /**
     * Start offset in milliseconds, narrowed from the long passed to playAudioCommunication.
     */
    private int mStartPosition;
    // The player may be queried and controlled only once prepareAsync has completed.
    private boolean mPrepared;

    public void setHandlerSlides(Handler handlerSlides) {
        this.handlerSlides = handlerSlides;
    }

    public SlideShow getSlideShow() {
        return slideShow;
    }

    public void setSlideShow(SlideShow slideShow) {
        this.slideShow = slideShow;
    }

    public void setmPlayerView(View mPlayerView) {
        this.mPlayerView = mPlayerView;
    }

    /**
     * Stops the slide polling, releases the player and drops the references.
     */
    public void audioStopped() {
        // The loop only ever posts what=0, so removing those messages cancels the pending tick.
        if (handlerSlides != null) handlerSlides.removeMessages(0);
        if (mAudioPlayer != null) mAudioPlayer.release();
        // Cleared so the next playback builds a fresh SlideShow bound to its own player.
        slideShow = null;
        mAudioPlayer = null;
    }

    public void playAudioCommunication(Activity activity, String url, BackgroundPlayService bgService, long fromPosition) {
        try {
            mActivity = (BTFeedDetailsActivity) activity;
            mIsPlaying = false;
            mPrepared = false;
            offline = !url.startsWith("http");
            mAudioPlayer = new MediaPlayer();
            mPlayerView = new SlideShowVideoView(activity);
            // The same view instance is handed to the background service.
            bgService.setmPlayerView(mPlayerView);
            ((SlideShowVideoView) mPlayerView).getHolder().addCallback(this);
            initMediaPlayer(activity, url);
            initMediaController(activity);
            initMediaPlayerHandler();
            // The seek is applied in onPrepared, once the player is prepared.
            mStartPosition = (int) fromPosition;
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::playAudioCommunication", e, context);
        }
    }

    private void initMediaPlayer(Activity activity, String url) {
        try {
            mPlayerView.requestFocus();
            mPlayerView.setOnTouchListener(this);
            // The stream type has to be set before the player is prepared.
            mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            AudioManager audioManager = (AudioManager) activity
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Requests full focus gain for music; later changes arrive in onAudioFocusChange.
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            // If this throws, the catch reports the error and the player stays unprepared, so the
            // guarded control methods stay no-ops or return 0.
            mAudioPlayer.setDataSource(url);
            mAudioPlayer.setOnErrorListener(this);
            mAudioPlayer.setOnPreparedListener(this);
            mAudioPlayer.setOnCompletionListener(this);
            // Asynchronous prepare keeps the calling thread free; onPrepared starts playback.
            mAudioPlayer.prepareAsync();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::initMediaPlayer", e, context);
        }
    }

    private void initMediaController(Context context) {
        this.context = context;
        // The controller is anchored to the player view, given this object as its
        // MediaPlayerControl, shown at once and passed to the activity.
        mediaController = new CustomFullScreenMediaController(context);
        mediaController.setActionListner(this);
        mediaController.setAnchorView(mPlayerView);
        mediaController.setMediaPlayer(this);
        mediaController.setEnabled(true);
        mediaController.show();
        mActivity.setAudioMediaController(mediaController);
    }

    private void initMediaPlayerHandler() {
        // Reschedules itself every 50 ms with no stop condition except removeMessages(0) in
        // onCompletion and audioStopped. The SlideShow is built lazily on the first tick that finds a player.
        handlerSlides = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ticks with no player, either before setup or after audioStopped, only
                // reschedule.
                if (mAudioPlayer != null) {
                    if (slideShow == null) {
                        // Built on the first tick that finds a player, from whatever response
                        // setResponse stored by then.
                        slideShow = getSlideshow((SlideShowVideoView) mPlayerView, mAudioPlayer);
                    }
                    slideShow.updateTime();
                }
                sendEmptyMessageDelayed(0, 50);
            }
        };
        // Posts the first tick immediately; each tick then schedules the next.
        handlerSlides.sendEmptyMessage(0);
    }

    private SlideShow getSlideshow(SlideShowVideoView mPlayerView,
                                   MediaPlayer mAudioPlayer) {
        if (offline) {
            // Downloaded communications use the offline builder, which reads slides stored beside
            // the file.
            return mPlayerView.setViewCommunicationResponseOffline(mPlayerView, response, mAudioPlayer);
        }
        return mPlayerView.setViewCommunicationResponse(mPlayerView, response,
                mAudioPlayer);
    }

    public void setVideoListener(VideoPlaybackConsole videoListener) {
        this.videoListener = videoListener;
    }

    public MediaPlayer getmAudioPlayer() {
        return mAudioPlayer;
    }

    public void setmAudioPlayer(MediaPlayer mAudioPlayer) {
        this.mAudioPlayer = mAudioPlayer;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both transient and permanent loss pause the player, and only if it is currently playing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
                // mIsPlaying marks that focus loss paused playback, so regaining focus resumes it.
                mIsPlaying = true;
                if (videoListener != null)
                    videoListener.onCommunicationPause();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (mAudioPlayer != null && !mAudioPlayer.isPlaying()) {
                // Regaining focus resumes playback only if focus loss paused it.
                if (mIsPlaying) mAudioPlayer.start();
                mIsPlaying = false;
            } else {
                if (mAudioPlayer != null) mAudioPlayer.start();
            }
        } else {
            // Any other focus value, such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, starts the
            // player.
            if (mAudioPlayer != null) mAudioPlayer.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mAudioPlayer != null) {
            mAudioPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (videoListener != null)
            videoListener.onCommunicationError(null, String
                    .valueOf("Errors -> what, extra: " + what + ", " + extra));
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // Seeks to the stored start offset, which is 0 when playback starts from the beginning.
        mAudioPlayer.seekTo(mStartPosition);
        mAudioPlayer.start();
        if (videoListener != null)
            videoListener.onCommunicationStart();
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Log.e("Btlog", "Callback received");
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops only the slide loop; the player is kept until audioStopped releases it.
        handlerSlides.removeMessages(0);
        if (videoListener != null)
            videoListener.onCommunicationComplete();
    }

    public ViewCommunicationResponse getResponse() {
        return response;
    }

    public void setResponse(ViewCommunicationResponse response) {
        this.response = response;
    }

    @Override
    public void start() {
        // Before preparation, start only notifies the listener and leaves the player as it is.
        if (mAudioPlayer != null && mPrepared) mAudioPlayer.start();
        if (videoListener != null)
            videoListener.onCommunicationStart();
    }

    @Override
    public void pause() {
        if (mAudioPlayer != null && mPrepared) mAudioPlayer.pause();
        if (videoListener != null)
            videoListener.onCommunicationPause();
    }

    @Override
    public int getDuration() {
        // Reports 0 until prepared, so the controller shows an empty progress bar.
        if (mAudioPlayer != null && mPrepared) return mAudioPlayer.getDuration();
        else return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mAudioPlayer != null && mPrepared) return mAudioPlayer.getCurrentPosition();
        else return 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mAudioPlayer != null && mPrepared) mAudioPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        if (mAudioPlayer != null) return mAudioPlayer.isPlaying();
        else return false;
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is tracked, so this always reports 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        if (mAudioPlayer != null) return mAudioPlayer.getAudioSessionId();
        else return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mediaController != null) mediaController.show();
        // Returning false leaves the touch event for other handlers.
        return false;
    }

    @Override
    public void onScreenModeChanged(View selectedModeView) {
        // The mode switch is delegated to the activity together with the shared controller.
        mActivity.onPlayModeChange(selectedModeView, mediaController);
    }
}
