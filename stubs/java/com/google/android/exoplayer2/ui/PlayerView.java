/* Stand-in (stubs/) for ExoPlayer 2.x com.google.android.exoplayer2.ui.PlayerView: a FrameLayout that holds the
   player and, as its child with id com.meltelin.R.id.exo_controller, a PlaybackControlView. There is no video
   surface (the stand-in player renders nothing). showController/hideController show or hide that controller. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private final PlaybackControlView controller;
    private Player player;

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        controller = new PlaybackControlView(context);
        controller.setId(com.meltelin.R.id.exo_controller);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public Player getPlayer() { return player; }

    public void showController() { controller.show(); }

    public void hideController() { controller.hide(); }
}
