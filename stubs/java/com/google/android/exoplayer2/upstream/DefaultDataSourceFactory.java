/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.upstream.DefaultDataSourceFactory: handed to
   the media sources; the stand-in reads no data. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {}
}
