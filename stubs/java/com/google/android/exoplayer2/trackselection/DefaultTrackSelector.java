/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.DefaultTrackSelector: see
   TrackSelector. */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {}
}
