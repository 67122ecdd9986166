/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.source.MediaSourceEventListener: the listener
   type of the media-source constructors (the app passes null); no loading happens, so it has no callbacks. */
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
