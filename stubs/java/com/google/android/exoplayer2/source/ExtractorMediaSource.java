/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.source.ExtractorMediaSource (progressive
   media such as mp4/mp3): keeps the Uri; nothing is fetched or parsed. */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, MediaSourceEventListener eventListener) {
        this.uri = uri;
    }

    @Override public Uri getUri() { return uri; }
}
