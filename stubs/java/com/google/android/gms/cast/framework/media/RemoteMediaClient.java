/* Stand-in (stubs/) for the cast framework's com.google.android.gms.cast.framework.media.RemoteMediaClient. No
   receiver exists, so it keeps what it is asked to play: load() stores the MediaInfo and start position; the
   position advances with SystemClock.elapsedRealtime() while playing (capped at the media's stream duration when
   that is > 0). Listeners hear onSendingRemoteMediaRequest at once and onStatusUpdated/onMetadataUpdated posted on
   the main Looper; each ProgressListener is called on the main Looper every periodMs until removed or the session
   ends. Readable by tests: getMediaInfo(), getApproximateStreamPosition(), isPlaying(); play/pause/seek move it. */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    public interface Listener {
        default void onStatusUpdated() {}
        default void onMetadataUpdated() {}
        default void onQueueStatusUpdated() {}
        default void onPreloadStatusUpdated() {}
        default void onSendingRemoteMediaRequest() {}
        default void onAdBreakStatusUpdated() {}
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Runnable> progressTimers = new HashMap<>();
    private MediaInfo mediaInfo;
    private boolean playing;
    private long anchorPositionMs;
    private long anchorRealtimeMs;

    public RemoteMediaClient() {}

    public void addListener(Listener listener) { listeners.addIfAbsent(listener); }

    public void removeListener(Listener listener) { listeners.remove(listener); }

    public void addProgressListener(final ProgressListener listener, final long periodMs) {
        removeProgressListener(listener);
        Runnable tick = new Runnable() {
            @Override public void run() {
                listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
                main.postDelayed(this, periodMs);
            }
        };
        progressTimers.put(listener, tick);
        main.postDelayed(tick, periodMs);
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable tick = progressTimers.remove(listener);
        if (tick != null) main.removeCallbacks(tick);
    }

    /**
     * Returns nothing here; the real load, play, pause and seek return a PendingResult for the
     * receiver's answer.
     */
    public void load(MediaInfo info, boolean autoplay, long playPosition) {
        for (Listener l : listeners) l.onSendingRemoteMediaRequest();
        mediaInfo = info;
        anchorPositionMs = Math.max(0, playPosition);
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        playing = autoplay && info != null;
        main.post(() -> {
            for (Listener l : listeners) l.onMetadataUpdated();
            for (Listener l : listeners) l.onStatusUpdated();
        });
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }

    public boolean isPlaying() { return playing; }

    public long getStreamDuration() { return mediaInfo == null ? 0 : mediaInfo.getStreamDuration(); }

    public long getApproximateStreamPosition() {
        long pos = anchorPositionMs + (playing ? SystemClock.elapsedRealtime() - anchorRealtimeMs : 0);
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    public void play() { setPlaying(mediaInfo != null); }

    public void pause() { setPlaying(false); }

    public void seek(long positionMs) {
        anchorPositionMs = Math.max(0, positionMs);
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    /** Called by the stand-in CastSession when the session ends: playback and progress reports stop. */
    public void release() {
        setPlaying(false);
        progressTimers.clear();
        main.removeCallbacksAndMessages(null);
    }

    private void setPlaying(boolean play) {
        seek(getApproximateStreamPosition());
        playing = play;
    }
}
