/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.source.TrackGroupArray: only a type in the
   Player.EventListener.onTracksChanged signature; the stand-in player has no tracks and never calls it. */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
