package com.meltelin.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.meltelin.R;

/**
 * MediaController with two extra buttons over its top row: playback speed on the left (its click
 * is set by the activity) and the full-screen toggle on the right, which calls the ActionListner.
 */
public class CustomFullScreenMediaController extends MediaController {

    public interface ActionListner {
        void onScreenModeChanged(View selectedModeView);
    }

    private ActionListner actionListner;
    private final ImageView speedControlButton;
    private final ImageView fullScreenImageButton;

    public CustomFullScreenMediaController(Context context) {
        super(context);
        // Both buttons are made once and kept, so listeners and images set on them survive anchor
        // changes.
        speedControlButton = createButton(android.R.drawable.ic_menu_recent_history, R.string.custom_playback_speed);
        fullScreenImageButton = createButton(R.drawable.ic_fullscreen_expand_audio, R.string.custom_full_screen);
        fullScreenImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before setActionListner do nothing.
                if (actionListner != null) {
                    actionListner.onScreenModeChanged(view);
                }
            }
        });
    }

    private ImageView createButton(int drawable, int description) {
        ImageView button = new ImageView(getContext());
        // 8 dp in pixels; e.g. density 2.0 gives 16.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setImageResource(drawable);
        button.setContentDescription(getContext().getString(description));
        return button;
    }

    /**
     * MediaController removes all its children and builds its controls again on every anchor
     * change, so the two buttons are added back on top of the new controls each time.
     */
    @Override
    public void setAnchorView(View view) {
        // super must run first. Buttons added before it would be removed along with the old
        // controls.
        super.setAnchorView(view);
        // addView throws for a view that still has a parent, so this relies on super having
        // removed both buttons.
        addView(speedControlButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        addView(fullScreenImageButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setActionListner(ActionListner actionListner) {
        this.actionListner = actionListner;
    }

    public ImageView getSpeedControlButton() {
        return speedControlButton;
    }

    public ImageView getFullScreenImageButton() {
        return fullScreenImageButton;
    }
}
