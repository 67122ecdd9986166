/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.ui.PlaybackControlView, the controller inside
   PlayerView. The library's layout and ids are not in the build, so its views are built here in Java with the
   app's ids (com.meltelin.R.id), all in one bottom bar:
     play/pause toggle (no id; toggles the player's playWhenReady), exo_live (TextView "LIVE"),
     exo_recorded (TextView "RECORDED"), playback_icon (ImageView), media_route_button (MediaRouteButton),
     exo_fullscreen_button (FrameLayout) holding exo_fullscreen_icon (ImageView).
   show()/hide() set its visibility. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.Player;
import com.meltelin.R;

public class PlaybackControlView extends FrameLayout {
    private final ImageView playPause;
    private Player player;

    public PlaybackControlView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x88000000);
        playPause = new ImageView(context);
        playPause.setOnClickListener(v -> {
            if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
            updatePlayPause();
        });
        updatePlayPause();
        bar.addView(playPause);
        bar.addView(label(context, R.id.exo_live, "LIVE"));
        bar.addView(label(context, R.id.exo_recorded, "RECORDED"));
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        ImageView speed = new ImageView(context);
        speed.setId(R.id.playback_icon);
        speed.setImageResource(android.R.drawable.ic_media_ff);
        bar.addView(speed);
        MediaRouteButton route = new MediaRouteButton(context);
        route.setId(R.id.media_route_button);
        bar.addView(route);
        FrameLayout fullscreen = new FrameLayout(context);
        fullscreen.setId(R.id.exo_fullscreen_button);
        ImageView fullscreenIcon = new ImageView(context);
        fullscreenIcon.setId(R.id.exo_fullscreen_icon);
        fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_expand);
        fullscreen.addView(fullscreenIcon);
        bar.addView(fullscreen);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPlayer(Player player) {
        this.player = player;
        updatePlayPause();
    }

    public void show() {
        updatePlayPause();
        setVisibility(VISIBLE);
    }

    public void hide() { setVisibility(GONE); }

    private void updatePlayPause() {
        boolean playing = player != null && player.getPlayWhenReady();
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static TextView label(Context context, int id, String text) {
        TextView t = new TextView(context);
        t.setId(id);
        t.setText(text);
        t.setTextColor(Color.WHITE);
        t.setPadding(16, 0, 16, 0);
        return t;
    }
}
