/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.source.MediaSource. Nothing is loaded; a
   source only names its media. getUri() is a stand-in member so tests can read what the player was prepared with. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
