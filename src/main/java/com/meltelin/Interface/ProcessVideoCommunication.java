/*
 * Plays a video from a URL with ExoPlayer and reports what the player does to a
 * VideoPlaybackConsole listener. setContext must come before playVideoCommunication, because the
 * stored context supplies the AudioManager and builds the player. playVideoCommunication asks for
 * audio focus and builds a PlayerView, which it hands to BackgroundPlayService. It then chooses an
 * HLS or progressive source, seeks, prepares and registers this object as the player listener.
 * From then on, player state changes are turned into listener callbacks and controller show/hide
 * calls, and audio focus changes pause and resume the same player.
 */
package com.meltelin.Interface;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.service.BackgroundPlayService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ProcessVideoCommunication implements Player.EventListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Null until playVideoCommunication runs, which is why onAudioFocusChange checks it before
     * each use.
     */
    private SimpleExoPlayer exoPlayer;
    private Context context;
    private ViewCommunicationResponse response;
    private VideoPlaybackConsole videoListener;
    /**
     * Starts true and is only rewritten when the player reaches STATE_READY.
     */
    private boolean isPaused = true;
    private AudioManager mAudioManager;
    /**
     * True only while playback is paused because this class lost audio focus, so a later focus
     * gain resumes that playback and not one the user paused.
     */
    private boolean mIsPlaying;
    /**
     * Declared as View but always holds the PlayerView built in playVideoCommunication, so the
     * state callbacks cast it back.
     */
    private View mPlayerView;

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void playVideoCommunication(Activity activity, String url,
                                       BackgroundPlayService playerService, long time) {
        try {
            // Cleared so that a focus gain arriving before any loss never restarts playback.
            mIsPlaying = false;
            // get audio manager instance for audio stuff
            mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // request audio panel for focus
            mAudioManager.requestAudioFocus(
                    this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);


            // The no-argument Handler binds to the calling thread's Looper, so this method must
            // run on a thread that has one, such as the main thread.
            Handler mainHandler = new Handler();
            // The same meter feeds the data source factory and the adaptive track selection, so
            // measured throughput drives which variant is picked.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(activity,
                    Util.getUserAgent(activity, "MelteLin"), bandwidthMeter);
            mPlayerView = new PlayerView(activity);
            mPlayerView.requestFocus();
            playerService.setmPlayerView(mPlayerView);
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);


            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            ((PlayerView)mPlayerView).setPlayer(exoPlayer);
            // With playWhenReady set, reaching STATE_READY starts playback at once and raises
            // onCommunicationStart.
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            MediaSource mediaSource;

            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            if (url.contains("m3u8")) {
                mediaSource = new HlsMediaSource(Uri.parse(url), mediaDataSourceFactory,
                        mainHandler, null);

            } else {
                mediaSource = new ExtractorMediaSource(Uri.parse(url), mediaDataSourceFactory,
                        extractorsFactory, null, null);
            }

            // Seeking before prepare makes playback begin at time, in milliseconds, instead of at
            // zero.
            exoPlayer.seekTo(time);
            exoPlayer.prepare(mediaSource);
            exoPlayer.addListener(this);
        } catch (Exception e) {
            // Any setup failure, for example a null context from skipping setContext, is reported
            // under the tag "ProcessVideoCommunication::playVideoCommunication" and leaves no
            // listener attached.
            String classTag = this.getClass().getSimpleName();
            DiagnosisManager.ReportErrorWithPrompt(classTag
                    + "::" + "playVideoCommunication", e, context);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }


    /**
     * Not an EventListener override; its mapping differs from onPlayerStateChanged, reporting
     * pause on buffering and stop on idle.
     */
    public void onPlayerStateChangedOld(boolean playWhenReady, int playbackState) {
        try {
            switch (playbackState) {
                case Player.STATE_READY:
                    isPaused = !isPaused;
                    if (videoListener != null) {
                        if (playWhenReady) {
                            isPaused = false;
                            videoListener.onCommunicationStart();
                        } else {
                            isPaused = true;
                            videoListener.onCommunicationPause();
                        }
                        videoListener.onCommunicationStart();
                    }
                    ((PlayerView)mPlayerView).showController();
                    break;
                case 8:
                    if (videoListener != null) {
                        videoListener.onCommunicationPrepare();
                    }
                    ((PlayerView)mPlayerView).hideController();
                    break;
                case Player.STATE_IDLE:
                    if (videoListener != null) {
                        videoListener.onCommunicationStop();
                    }
                    break;
                case Player.STATE_BUFFERING:
                    if (videoListener != null) {
                        videoListener.onCommunicationPause();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            String classTag = this.getClass().getSimpleName();
            DiagnosisManager.ReportError(classTag
                    + "::" + "onPlayerStateChanged", e, context);
        }
    }

    /**
     * STATE_IDLE only hides the controller, buffering reports prepare, READY reports start or
     * pause, and ENDED reports stop. Any exception is caught and reported.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            switch(playbackState) {
                case Player.STATE_IDLE:
                    ((PlayerView)mPlayerView).hideController();

                    break;
                case Player.STATE_BUFFERING:
                    if (videoListener != null) {
                        videoListener.onCommunicationPrepare();
                    }
                    ((PlayerView)mPlayerView).hideController();
                    break;
                case Player.STATE_READY:
                    // Without a listener, isPaused is only toggled here; with a listener, the next
                    // line replaces it with !playWhenReady.
                    isPaused = !isPaused;
                    if (videoListener != null) {
                        // Example: the user presses pause, and the player reports READY with
                        // playWhenReady false, so isPaused becomes true and onCommunicationPause
                        // fires.
                        isPaused = playWhenReady? false : true;
                        if (playWhenReady) {
                            videoListener.onCommunicationStart();
                        } else {
                            videoListener.onCommunicationPause();
                        }
                    }
                    ((PlayerView)mPlayerView).showController();
                    break;
                case Player.STATE_ENDED:
                    if (videoListener != null) {
                        videoListener.onCommunicationStop();
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            String classTag = this.getClass().getSimpleName();
            DiagnosisManager.ReportError(classTag
                    + "::" + "onPlayerStateChanged", e, context);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // The listener gets the real exception, but the message text is the same for every error.
        if (videoListener != null) {
            videoListener.onCommunicationError(e, "Something is wrong with video URL");
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // check if audiofocus changed
        try {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // check if player if paused due to audio focus lose
                    // resume player if player was paused due to audio focus
                    // lose
                    if (null != exoPlayer && !exoPlayer.getPlayWhenReady()) {
                        if (mIsPlaying) {
                            // The player is known to be paused here, so this sets playWhenReady to
                            // true.
                            exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady() ? true : false);
                            mIsPlaying = false;
                        }
                        break;
                    }
                    // Playback was already running, so setting the current value back leaves it
                    // unchanged.
                    if (null != exoPlayer) {
                        exoPlayer.setPlayWhenReady(exoPlayer
                                .getPlayWhenReady());
                    }
                    break;
                // Permanent and transient loss fall through to the same pause handling.
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Lost focus for an unbounded amount of time
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // check if player is playing
                    if (null != exoPlayer && exoPlayer.getPlayWhenReady()) {
                        // The player is known to be playing here, so this sets playWhenReady to
                        // false.
                        exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady() ? true : false);
                        // Remembered so that the next AUDIOFOCUS_GAIN resumes playback.
                        mIsPlaying = true;
                        if (videoListener != null) {
                            videoListener.onCommunicationPause();
                        }
                    }
                    break;
                // Any other focus change leaves playWhenReady at its current value.
                default:
                    if (null != exoPlayer) {
                        exoPlayer.setPlayWhenReady(exoPlayer
                                .getPlayWhenReady());
                    }
            }
        } catch (Exception e) {
            String classTag = this.getClass().getSimpleName();
            DiagnosisManager.ReportError(classTag
                    + "::" + "onAudioFocusChange", e, context);
        }
    }

    /**
     * Can be set before or after playback starts; while it is null, state and error events are
     * dropped.
     */
    public void setVideoListener(VideoPlaybackConsole videoListener) {
        this.videoListener = videoListener;
    }


    public SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public ViewCommunicationResponse getResponse() {
        return response;
    }

    /**
     * Kept only for callers to read back; playback never uses it.
     */
    public void setResponse(ViewCommunicationResponse response) {
        this.response = response;
    }
}
