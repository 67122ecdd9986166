/*
 * A SurfaceView that draws the current slide bitmap of an attached SlideShow, scaled to fit inside
 * the view with its aspect ratio kept. One of the two setup methods creates the online or the
 * offline SlideShow and stores it for onDraw. The slideshow invalidates the view it was given
 * whenever its bitmap changes.
 */
package com.meltelin.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.meltelin.http.model.ViewCommunicationResponse;

public class SlideShowVideoView extends SurfaceView {

    SlideShow slideshow;

    public SlideShowVideoView(Context context) {
        super(context);

    }

    public SlideShowVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideShowVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideShow setViewCommunicationResponse(SlideShowVideoView slideshowView, ViewCommunicationResponse vcr, MediaPlayer mediaPlayer) {
        // SurfaceView skips onDraw by default; this enables it so the bitmap gets drawn.
        this.setWillNotDraw(false);
        // The slideshow invalidates slideshowView, while this view keeps it for drawing.
        SlideShow ss = new SlideShow(slideshowView, mediaPlayer, vcr, this.getContext());
        slideshow = ss;
        return ss;
    }

    public SlideShow setViewCommunicationResponseOffline(SlideShowVideoView slideshowView, ViewCommunicationResponse vcr, MediaPlayer mediaPlayer) {
        this.setWillNotDraw(false);
        SlideShowOffline ss = new SlideShowOffline(slideshowView, mediaPlayer, vcr, this.getContext());
        slideshow = ss;
        return ss;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (slideshow != null && slideshow.getCurrentBitmap() != null) {
            float widthScale = (float)getWidth() / (float)slideshow.getCurrentBitmap().getWidth();
            float heightScale = (float)getHeight() / (float)slideshow.getCurrentBitmap().getHeight();

            // The smaller scale fits both sides. Example: a 1080x1920 view and a 1600x900 bitmap
            // give scales 0.675 and about 2.13, so the size is 1080x607 and startY is 960 - 303 =
            // 657.
            float scale = Math.min(widthScale, heightScale);


            int width = (int)(slideshow.getCurrentBitmap().getWidth() * scale);
            int height = (int)(slideshow.getCurrentBitmap().getHeight() * scale);

            int startX = 0;
            int startY = 0;

            // center the scaled bitmap along the axis with spare room
            if (scale == widthScale) {
                startY = getHeight() / 2 - height / 2;
            }
            else {
                startX = getWidth() / 2 - width / 2;
            }



            // A null source rectangle draws the whole bitmap into the destination.
            canvas.drawBitmap(slideshow.getCurrentBitmap(), null,  new Rect(startX, startY, startX + width, startY + height), null);
        }
    }
}
