/*
 * Compound view that inflates its own layout into itself and keeps references to the found
 * children. Its public methods only change the text or visibility of those children, and it keeps
 * no other state.
 */
package com.meltelin.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltelin.R;

/**
 * Title bar used in layouts: a left area (text and the share-communication icon, sharing one
 * click listener), the title, a right text and the settings icon. Both icons start hidden.
 */
public class Titlebar extends LinearLayout {

    private final View left;
    private final TextView leftText;
    private final View share;
    private final TextView title;
    private final TextView rightText;
    private final ImageView settings;

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // With attachToRoot true, the inflated children are added straight into this LinearLayout,
        // so the findViewById calls below search them; every lookup must come after this inflate.
        LayoutInflater.from(context).inflate(R.layout.titlebar_view, this, true);
        left = findViewById(R.id.titlebar_left);
        leftText = (TextView) findViewById(R.id.titlebar_left_text);
        share = findViewById(R.id.titlebar_share);
        title = (TextView) findViewById(R.id.titlebar_title);
        rightText = (TextView) findViewById(R.id.titlebar_right_text);
        settings = (ImageView) findViewById(R.id.titlebar_settings);
        // The settings image is set in code each time the view is built, so it replaces any image
        // the layout gives that view.
        settings.setImageResource(R.drawable.icon_settings);
    }

    public void setTitle(String s) {
        title.setText(s);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no room and the title and right text
     * can take its space.
     */
    public void showSettings() {
        settings.setVisibility(VISIBLE);
    }

    public void hideSettings() {
        settings.setVisibility(GONE);
    }

    public void setLeftClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void showShareCommunication() {
        share.setVisibility(VISIBLE);
    }

    public void hideShareCommunication() {
        share.setVisibility(GONE);
    }

    public void setRightText(String s) {
        rightText.setText(s);
    }

    public void setLeftText(String s) {
        leftText.setText(s);
    }
}
