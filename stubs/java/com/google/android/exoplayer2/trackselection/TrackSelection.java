/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.TrackSelection: only its
   Factory type is used (handed to DefaultTrackSelector); the stand-in player has no tracks to select. */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
