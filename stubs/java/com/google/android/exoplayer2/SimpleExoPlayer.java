/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.SimpleExoPlayer. No served ExoPlayer has the
   old API and no renderer is rebuilt, so this player decodes nothing; it keeps the state a caller sees:
   - prepare(source): state BUFFERING, then READY one main-Looper step later; listeners are told of both, posted
     on the main Looper (so a listener added right after prepare hears them), as are seek and speed changes; a
     playWhenReady change is told at once, on the caller's thread;
   - the position advances with SystemClock.elapsedRealtime() (Robolectric's clock) at the set speed while READY
     and playWhenReady; seekTo moves it; it stops at a known duration and the state becomes ENDED;
   - stop(): state IDLE (listeners told); release(): state IDLE, listeners dropped, nothing more is reported.
   Test hooks: getPreparedUriForTest(), setDurationForTest(ms), failForTest(cause). */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SimpleExoPlayer implements Player {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnded;
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private long durationMs = C.TIME_UNSET;
    private long anchorPositionMs;   // position at anchorRealtimeMs
    private long anchorRealtimeMs;
    private int audioStreamType;
    private int generation;          // bumped by prepare/stop/release: a stale posted READY step does nothing

    SimpleExoPlayer() {}

    @Override public void addListener(EventListener listener) { listeners.addIfAbsent(listener); }
    @Override public void removeListener(EventListener listener) { listeners.remove(listener); }
    @Override public int getPlaybackState() { return state; }
    @Override public boolean getPlayWhenReady() { return playWhenReady; }
    @Override public long getDuration() { return durationMs; }
    @Override public PlaybackParameters getPlaybackParameters() { return parameters; }

    /**
     * Only stored here; no audio renderer uses it.
     */
    public void setAudioStreamType(int streamType) { audioStreamType = streamType; }
    public int getAudioStreamType() { return audioStreamType; }

    public void prepare(MediaSource mediaSource) {
        // Position and duration are kept here; the library's prepare(source) resets both for the
        // new media.
        source = mediaSource;
        final int gen = ++generation;
        setState(STATE_BUFFERING);
        main.post(() -> { if (gen == generation) setState(STATE_READY); });
    }

    @Override public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) return;
        reanchor();
        playWhenReady = play;
        scheduleEndCheck();
        for (EventListener l : listeners) l.onPlayerStateChanged(play, state);
    }

    @Override public void seekTo(long positionMs) {
        reanchor();
        long max = durationMs == C.TIME_UNSET ? Long.MAX_VALUE : durationMs;
        anchorPositionMs = Math.max(0, Math.min(positionMs, max));
        // A seek keeps READY here; the library's player passes through BUFFERING.
        if (state == STATE_ENDED && anchorPositionMs < max) setState(STATE_READY); else scheduleEndCheck();
        post(EventListener::onSeekProcessed);
    }

    @Override public long getCurrentPosition() {
        long pos = anchorPositionMs;
        if (advancing()) pos += (long) ((SystemClock.elapsedRealtime() - anchorRealtimeMs) * parameters.speed);
        return durationMs == C.TIME_UNSET ? pos : Math.min(pos, durationMs);
    }

    @Override public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        reanchor();
        final PlaybackParameters p = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
        parameters = p;
        scheduleEndCheck();
        post(l -> l.onPlaybackParametersChanged(p));
    }

    @Override public void stop() {
        generation++;
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    @Override public void release() {
        generation++;
        reanchor();
        state = STATE_IDLE;
        listeners.clear();
        main.removeCallbacksAndMessages(null);
    }

    /** Test hook: the Uri of the MediaSource last given to prepare (null before). */
    public Uri getPreparedUriForTest() { return source == null ? null : source.getUri(); }

    /** Test hook: the media's duration becomes known (ms); playback ends (STATE_ENDED) when the position reaches it. */
    public void setDurationForTest(long ms) {
        reanchor();
        durationMs = ms;
        anchorPositionMs = Math.min(anchorPositionMs, ms);
        scheduleEndCheck();
    }

    /** Test hook: playback fails as on a load error: listeners get onPlayerError, then state IDLE. */
    public void failForTest(Exception cause) {
        generation++;
        final ExoPlaybackException e = new ExoPlaybackException(cause);
        post(l -> l.onPlayerError(e));
        setState(STATE_IDLE);
    }

    private boolean advancing() { return state == STATE_READY && playWhenReady; }

    private void reanchor() {
        anchorPositionMs = getCurrentPosition();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        reanchor();
        state = newState;
        scheduleEndCheck();
        final boolean play = playWhenReady;
        post(l -> l.onPlayerStateChanged(play, newState));
    }

    private void scheduleEndCheck() {
        main.removeCallbacks(endCheck);
        if (advancing() && durationMs != C.TIME_UNSET) {
            long left = durationMs - getCurrentPosition();
            main.postDelayed(endCheck, Math.max(1, (long) Math.ceil(left / parameters.speed)));
        }
    }

    private void checkEnded() {
        if (advancing() && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) setState(STATE_ENDED);
        else scheduleEndCheck();
    }

    private void post(Consumer<EventListener> event) {
        main.post(() -> { for (EventListener l : listeners) event.accept(l); });
    }
}
