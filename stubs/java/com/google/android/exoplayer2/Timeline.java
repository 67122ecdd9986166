/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.Timeline: only a type in the
   Player.EventListener.onTimelineChanged signature the app overrides; the stand-in player never calls it. */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
