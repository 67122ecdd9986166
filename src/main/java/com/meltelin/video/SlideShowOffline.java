/*
 * Variant of SlideShow that decodes slide images from files under the app's files directory
 * instead of fetching them over the network.
 */
package com.meltelin.video;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.meltelin.http.model.Slide;
import com.meltelin.http.model.ViewCommunicationResponse;

import java.io.File;

public class SlideShowOffline extends SlideShow {

    public SlideShowOffline(SlideShowVideoView videoView, MediaPlayer mediaPlayer, ViewCommunicationResponse vcr, Context context) {
        super(videoView, mediaPlayer, vcr, context);
    }

    @Override
    protected void manageImages(int currentSlide) {
        lastSlideIndex = currentSlide;
        Slide currentSlideModel = vcr.getRecordedState().getSlides().get(currentSlide);

        // The channel and communication ids name the directory, and "s_" plus the slide id names
        // the file.
        String path =
            context.getFilesDir() + "/web_audio/" + vcr.getChannel().getId() + "_" + vcr.getCommunication().getId() + "/s_" + currentSlideModel.getId();
        File imageFile = new File(path);

        // A missing file leaves the previous bitmap in place; decodeFile returns null for
        // undecodable data, which onDraw skips.
        if(imageFile.exists()) {
            setCurrentBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
        }
    }
}
