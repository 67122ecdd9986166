/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.C (constants). The old player API is not served;
   this holds only the "unknown time" value that the stand-in player reports as duration before one is set. */
package com.google.android.exoplayer2;

public final class C {
    /** Duration/time not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {}
}
