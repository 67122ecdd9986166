/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.source.hls.HlsMediaSource (HLS playlists):
   keeps the playlist Uri; nothing is fetched. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    private final Uri uri;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          MediaSourceEventListener eventListener) {
        this.uri = manifestUri;
    }

    @Override public Uri getUri() { return uri; }
}
