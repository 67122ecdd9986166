/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.extractor.DefaultExtractorsFactory: see
   ExtractorsFactory. */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
