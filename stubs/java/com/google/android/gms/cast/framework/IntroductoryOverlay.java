/* Stand-in (stubs/) for the cast framework's com.google.android.gms.cast.framework.IntroductoryOverlay (the one-time
   hint over the cast button). The stand-in draws nothing: show() only marks it shown; remove() takes it away and
   tells the dismissed-listener. */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.View;

public final class IntroductoryOverlay {
    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    private final OnOverlayDismissedListener dismissedListener;
    private boolean shown;

    private IntroductoryOverlay(OnOverlayDismissedListener dismissedListener) {
        this.dismissedListener = dismissedListener;
    }

    public void show() { shown = true; }

    public void remove() {
        if (!shown) return;
        shown = false;
        if (dismissedListener != null) dismissedListener.onOverlayDismissed();
    }

    public static class Builder {
        private OnOverlayDismissedListener listener;

        public Builder(Activity activity, View view) {}

        public Builder setTitleText(String title) { return this; }

        /**
         * Ignored here; the real overlay then appears only once per app install.
         */
        public Builder setSingleTime() { return this; }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener l) {
            listener = l;
            return this;
        }

        public IntroductoryOverlay build() { return new IntroductoryOverlay(listener); }
    }
}
