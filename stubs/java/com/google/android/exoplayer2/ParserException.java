/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.ParserException: an IOException subclass
   (CalendarUtil names it in a catch before IOException). Nothing in the stand-ins throws it. */
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
}
