/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.upstream.DefaultBandwidthMeter: handed to the
   data-source and track-selection factories; the stand-in transfers nothing, so it measures nothing. */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
