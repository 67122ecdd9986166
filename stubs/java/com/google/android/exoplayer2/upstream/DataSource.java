/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.upstream.DataSource: only its Factory type is
   used (handed to the media sources); the stand-in reads no data. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
