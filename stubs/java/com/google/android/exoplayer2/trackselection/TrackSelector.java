/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.trackselection.TrackSelector: a type handed to
   ExoPlayerFactory.newSimpleInstance; the stand-in player has no tracks. */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
