/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.ExoPlayerFactory: makes the stand-in
   SimpleExoPlayer (no renderers; see SimpleExoPlayer). */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // The track selector is ignored.
        return new SimpleExoPlayer();
    }
}
