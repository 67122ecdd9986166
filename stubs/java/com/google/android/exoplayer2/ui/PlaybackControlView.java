/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.ui.PlaybackControlView, the controller inside
   PlayerView. As the library's controller does, it inflates the app's R.layout.exo_player_control_view into itself;
   exo_play and exo_pause set the player's playWhenReady, and only the one that applies is shown.
   show()/hide() set its visibility. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.meltelin.R;

public class PlaybackControlView extends FrameLayout {
    private final View playButton;
    private final View pauseButton;
    private Player player;

    public PlaybackControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.exo_player_control_view, this);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        playButton.setOnClickListener(v -> setPlayWhenReady(true));
        pauseButton.setOnClickListener(v -> setPlayWhenReady(false));
        updatePlayPause();
    }

    public void setPlayer(Player player) {
        this.player = player;
        updatePlayPause();
    }

    /**
     * Stays shown until hide(); the library's controller hides itself after a timeout.
     */
    public void show() {
        updatePlayPause();
        setVisibility(VISIBLE);
    }

    public void hide() { setVisibility(GONE); }

    private void setPlayWhenReady(boolean play) {
        if (player != null) player.setPlayWhenReady(play);
        updatePlayPause();
    }

    private void updatePlayPause() {
        boolean playing = player != null && player.getPlayWhenReady();
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }
}
