/*
 * Shows the slide image that matches the playback position of a MediaPlayer, using the slides and
 * their start times from the response model. Callers drive it through updateTime or the seek
 * callback. It picks a slide index, loads that slide's image through Volley and hands the bitmap
 * to the SlideShowVideoView, which draws it. Subclasses can override manageImages to load images
 * another way.
 */
package com.meltelin.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.meltelin.http.model.Slide;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.volley.MyVolley;

public class SlideShow implements ObservableVideoView.IVideoViewEventListener {
    protected ViewCommunicationResponse vcr;

    protected Context context;
    /**
     * Starts at -1, so the first valid index always triggers a load.
     */
    protected int lastSlideIndex = -1;

    private Bitmap currentBitmap;
    private MediaPlayer mediaPlayer;
    private SlideShowVideoView videoView;
    
    public SlideShow(SlideShowVideoView videoView, MediaPlayer mediaPlayer, ViewCommunicationResponse vcr, Context context) {
        this.videoView = videoView;
        this.mediaPlayer = mediaPlayer;
        this.vcr = vcr;
        this.context = context;
    }

    public void updateTime() {
        showCurrentSlide();
    }

    private void showCurrentSlide() {
        if (mediaPlayer == null) {
            return;
        }

        // Stays -2 while no slide has started, so nothing is loaded.
        int currentSlide = -2;

        // Keeps the highest index whose start time in seconds is at or before the position in
        // whole seconds. Example: times 0, 10 and 25 with a position of 12345 ms (12 s) give index
        // 1.
        for (int x = 0; x < vcr.getRecordedState().getSlides().size(); x++) {
            if (vcr.getRecordedState().getSlides().get(x).getTime() <= mediaPlayer.getCurrentPosition() / 1000) {
                currentSlide = x;
            }
        }

        if (currentSlide >=0 && lastSlideIndex != currentSlide) {
            manageImages(currentSlide);
        }
    }

    Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    protected void setCurrentBitmap(Bitmap currentBitmap) {
        // Compares by reference; only a different bitmap triggers a redraw.
        if(this.currentBitmap != currentBitmap) {

            this.currentBitmap = currentBitmap;
            videoView.invalidate();
        }
    }

    protected void manageImages(final int currentSlide) {
        // Recorded before the request so later ticks at the same index don't request it again.
        lastSlideIndex = currentSlide;
        Slide currentSlideModel = vcr.getRecordedState().getSlides().get(currentSlide);

        ImageLoader imageLoader  = MyVolley.getImageLoader();
        imageLoader.get(currentSlideModel.getUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Volley can first answer immediately with a null bitmap while the
                                // image is still loading; onDraw skips a null bitmap.
                                setCurrentBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // preload the next slide
        if (currentSlide < vcr.getRecordedState().getSlides().size() - 1) {
            Slide nextSlideModel = vcr.getRecordedState().getSlides().get(currentSlide + 1);
            imageLoader.get(nextSlideModel.getUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

	@Override
	public void onVideoPause(long pausedPosition) {
		// nothing
	}

	@Override
	public void onVideoSeek(long startPosition, long endPosition) {
		// Re-evaluates the slide right away on a seek instead of waiting for the next updateTime.
		showCurrentSlide();
	}

	@Override
	public void onVideoStart(long fromPosition) {
		// nothing
	}
	
	@Override
	public void onVideoStopPlayback(long lastPosition) {		
		// nothing
	}
}
