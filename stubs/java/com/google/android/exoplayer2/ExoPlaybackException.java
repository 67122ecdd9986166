/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.ExoPlaybackException: the error handed to
   Player.EventListener.onPlayerError. The stand-in player raises it only from SimpleExoPlayer.failForTest. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
