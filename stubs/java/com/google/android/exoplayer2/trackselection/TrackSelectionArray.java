/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.TrackSelectionArray: only a
   type in the Player.EventListener.onTracksChanged signature; never reported by the stand-in player. */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
