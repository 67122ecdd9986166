/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection: only its
   Factory(bandwidthMeter) is made by the app; nothing is selected (see TrackSelection). */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {}

    public static final class Factory implements TrackSelection.Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {}
    }
}
