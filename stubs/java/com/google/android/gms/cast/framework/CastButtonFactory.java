/* Stand-in (stubs/) for the cast framework's com.google.android.gms.cast.framework.CastButtonFactory. The real one
   gives the button the route selector of the cast receiver; the stand-in has no receiver, so the button keeps its
   empty selector (the app shows or hides it from the CastContext state). */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        if (button == null) throw new NullPointerException("button");
    }
}
