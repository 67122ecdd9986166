/*
 * Shows a bottom sheet with eight playback speeds, 0.25 to 2.0, marks the active one and applies
 * the chosen speed to the player in a background play service. setBackgroundPlayBinder must be
 * called before the sheet is shown; without a binder the marked speed defaults to 1 and a choice
 * only closes the sheet. The service's player view picks the player: a PlayerView means the video
 * watcher's ExoPlayer, anything else means the audio watcher's MediaPlayer. The sheet is forced
 * fully open after the first layout, and every speed choice closes it.
 */
package com.meltelin.fragments;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.R;
import com.meltelin.service.BackgroundPlayService;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PlaySpeedControlDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set by the caller through setBackgroundPlayBinder; null until then, and every player access
     * checks for that.
     */
    BackgroundPlayService.BackgroundPlayBinder backgroundPlayBinder;

    public static PlaySpeedControlDialogFragment newInstance() {
        return new PlaySpeedControlDialogFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation sits outside the try, so an inflation failure propagates to the caller, while
        // wiring or speed-display failures are reported and the view is still returned.
        View view = inflater.inflate(R.layout.layout_speed_options_bottom_sheet, container, false);
        try {
            ((TextView) view.findViewById(R.id.speed_slow_2)).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.speed_slow_5)).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.speed_slow_7)).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.speed_normal)).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.speed_fast2)).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.speed_fast5)).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.speed_fast7)).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.speed_fast_double)).setOnClickListener(this);
            displayCurrentSpeed(view);
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onCreateView", e, getContext());
        }
        return view;
    }

    /**
     * Starts from 1 and reads the live speed from the ExoPlayer's playback parameters or, on API
     * 23 and later only, from the MediaPlayer's playback params. Below API 23, audio always shows
     * as 1.
     */
    private void displayCurrentSpeed(View view) {
        float currentSpeed = 1f;
        if (backgroundPlayBinder != null && backgroundPlayBinder.getService() != null
                && backgroundPlayBinder.getService().getmPlayerView() != null) {
            if (backgroundPlayBinder.getService().getmPlayerView() instanceof PlayerView) {
                currentSpeed = backgroundPlayBinder.getService().getVideoCommunicationWatcher().getExoPlayer().getPlaybackParameters().speed;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    currentSpeed = backgroundPlayBinder.getService().getAudioCommunicationWatcher().getmAudioPlayer().getPlaybackParams().getSpeed();
            }
        }
        // Exact float comparison works because every offered speed is a multiple of 0.25 and so is
        // exact in binary; a speed set some other way matches no branch and leaves every option
        // unmarked.
        if (currentSpeed == 0.25) {
            ImageView imageView = view.findViewById(R.id.speed_slow_2_check);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_play_speed));
        } else if (currentSpeed == 0.5) {
            ImageView imageView = view.findViewById(R.id.speed_slow_5_check);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_play_speed));
        } else if (currentSpeed == 0.75) {
            ImageView imageView = view.findViewById(R.id.speed_slow_7_check);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_play_speed));
        } else if (currentSpeed == 1) {
            ImageView imageView = view.findViewById(R.id.speed_normal_check);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_play_speed));
        } else if (currentSpeed == 1.25) {
            ImageView imageView = view.findViewById(R.id.speed_fast2_check);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_play_speed));
        } else if (currentSpeed == 1.5) {
            ImageView imageView = view.findViewById(R.id.speed_fast5_check);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_play_speed));
        } else if (currentSpeed == 1.75) {
            ImageView imageView = view.findViewById(R.id.speed_fast7_check);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_play_speed));
        } else if (currentSpeed == 2) {
            ImageView imageView = view.findViewById(R.id.speed_fast_double_check);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_play_speed));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            // The sheet container is not laid out until after this call, so the work waits for the
            // first global layout and removes its own listener so it runs once.
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                    BottomSheetBehavior mBehavior = BottomSheetBehavior.from(
                            (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
                    // Expanding with a peek height of 0 shows the whole sheet and gives the
                    // collapsed state no visible height.
                    mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    mBehavior.setPeekHeight(0);
                }
            });
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onViewCreated", e, getContext());
        }
    }

    public BackgroundPlayService.BackgroundPlayBinder getBackgroundPlayBinder() {
        return backgroundPlayBinder;
    }

    public void setBackgroundPlayBinder(BackgroundPlayService.BackgroundPlayBinder backgroundPlayBinder) {
        this.backgroundPlayBinder = backgroundPlayBinder;
    }

    /**
     * Maps each option's view ID to its speed, for example speed_fast5 to 1.5; an exception closes
     * the sheet.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.speed_slow_2:
                    setPlaySpeed(0.25f);
                    break;
                case R.id.speed_slow_5:
                    setPlaySpeed(0.5f);
                    break;
                case R.id.speed_slow_7:
                    setPlaySpeed(0.75f);
                    break;
                case R.id.speed_normal:
                    setPlaySpeed(1f);
                    break;
                case R.id.speed_fast2:
                    setPlaySpeed(1.25f);
                    break;
                case R.id.speed_fast5:
                    setPlaySpeed(1.5f);
                    break;
                case R.id.speed_fast7:
                    setPlaySpeed(1.75f);
                    break;
                case R.id.speed_fast_double:
                    setPlaySpeed(2f);
                    break;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onClick", e, getContext());
            dismiss();
        }
    }

    /**
     * Chooses the player from the type of the service's player view. dismiss is reached in every
     * case, including when there is no binder or setting the speed fails.
     */
    private void setPlaySpeed(float v) {
        try {
            if (backgroundPlayBinder != null && backgroundPlayBinder.getService() != null
                    && backgroundPlayBinder.getService().getmPlayerView() != null) {
                if (backgroundPlayBinder.getService().getmPlayerView() instanceof PlayerView) {
                    setExoPlayerSpeed(v);
                } else {
                    setMediaPlayerSpeed(v);
                }
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::setPlaySpeed", e, getContext());
        }
        dismiss();
    }

    /**
     * Has no effect below API 23, where MediaPlayer has no playback params.
     */
    private void setMediaPlayerSpeed(float speed) {
        MediaPlayer mediaPlayer = backgroundPlayBinder.getService().getAudioCommunicationWatcher().getmAudioPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mediaPlayer.isPlaying()) {
                // Reads the current params and changes only the speed, so the other fields, such
                // as pitch, are kept.
                PlaybackParams myPlayBackParams = mediaPlayer.getPlaybackParams();
                myPlayBackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(myPlayBackParams);
            } else {
                // Changing the speed starts playback, so a paused player is paused again
                PlaybackParams myPlayBackParams = mediaPlayer.getPlaybackParams();
                myPlayBackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(myPlayBackParams);
                mediaPlayer.pause();
            }
        }
    }

    private void setExoPlayerSpeed(float speed) {
        // The second argument is pitch, fixed at 1 so that only the tempo changes.
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1f);
        backgroundPlayBinder.getService().getVideoCommunicationWatcher().getExoPlayer().setPlaybackParameters(playbackParameters);
    }
}
