package com.meltelin.Tracking;

import com.meltelin.db.impl.TracksTableRequests;
import com.meltelin.service.TrackService;
import com.midenex.db.DBUtilExecuter;

import java.util.List;

//Singleton
public class TrackingUploader {

    /**
     * Lazily created without synchronisation; getInstance should only be called from one thread.
     */
    private static TrackingUploader helperObj;

    private TrackingUploader() {
    }

    public static TrackingUploader getInstance() {
        if (null == helperObj) {
            helperObj = new TrackingUploader();
        }
        return helperObj;
    }

    /* call this to check if the app has locally-saved tracks to upload
     * e.g. if the user lost their signal while trying to send Tracks,
     * they will still be stored locally in the Track object
     */
    public boolean hasLocalTracksToUpload() {
        // Assumes the DB request returns a non-null List; a null result would throw here.
        List tracks = (List) DBUtilExecuter.executeDBRequest(new TracksTableRequests.GetTracks());
        return !tracks.isEmpty();
    }

    /* Call this to start the TrackService that will upload the next chunk.
     * Probably only use this if app determines that there is a local Track to upload.
     */
    public void uploadNextChunk() {
        TrackService.startService();
    }

}
