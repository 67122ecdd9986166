/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.extractor.ExtractorsFactory: a type handed to
   ExtractorMediaSource; the stand-in parses nothing. */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
