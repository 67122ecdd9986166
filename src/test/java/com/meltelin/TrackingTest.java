/*
 * Tests how viewing of a played webinar is recorded as tracks rows and uploaded. watchAndStop
 * opens webinar 5101 through a deep link, plays it and stops it with back. It checks that stopping
 * adds one row and that all rows share one view ID. The tests then upload the rows in one of two
 * ways. runJob runs the pending tracking job through the startJobForTest hook, moving the
 * main-looper clock one second per check until the job is finished. In the other way, a
 * connectivity broadcast starts TrackService. A successful upload sends one upload per row and
 * empties the table. Failed uploads leave the rows in place.
 */
package com.meltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Activities.DeepLinkHandlerActivity;
import com.meltelin.Widgets.jobServices.TrackingJobService;
import com.meltelin.db.impl.TracksTableRequests;
import com.meltelin.db.model.Track;
import com.meltelin.service.BackgroundPlayService;
import com.meltelin.service.TrackService;
import com.midenex.db.DBUtilExecuter;

import java.time.Duration;
import java.util.List;

import localserver.LocalServer.Upload;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The viewing of a played webinar is kept as tracks rows and uploaded by the tracking job / TrackService. */
public class TrackingTest extends AppTest {

    /**
     * Robolectric's application, used for system services and for its record of bound and started
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    private static List<Track> tracks() {
        // The cast assumes GetTracks returns a List of Track.
        return (List<Track>) DBUtilExecuter.executeDBRequest(new TracksTableRequests.GetTracks());
    }

    private static void idle(int seconds) {
        // Advances the paused main looper's clock by this many seconds and runs the tasks that
        // fall due; idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens webinar 5101 from its link, plays it for 30 s (the host binds the player service) and stops it with back. */
    private List<Track> watchAndStop() {
        signIn();
        Activity link = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/webcast/1001/5101"))).setup().get();
        // The link handler only records the navigation intent, so the activity is built from it.
        Activity nav = Robolectric.buildActivity(BTNavigationActivity.class, shadowOf(link).getNextStartedActivity()).setup().get();
        Intent[] open = new Intent[1];
        // Takes every recorded started intent and keeps the last one aimed at
        // BTFeedDetailsActivity; implicit intents have a null component and are skipped.
        waitFor("the webinar screen", () -> {
            for (Intent i; (i = shadowOf(nav).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(BTFeedDetailsActivity.class.getName())) open[0] = i;
            return open[0] != null;
        });
        BackgroundPlayService player = Robolectric.setupService(BackgroundPlayService.class);
        // Registers this player's binder for BackgroundPlayService, so a bind from the details
        // screen connects to it; this must come before the details screen is built.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundPlayService.class), player.onBind(null));
        BTFeedDetailsActivity details = Robolectric.buildActivity(BTFeedDetailsActivity.class, open[0]).setup().get();
        details.findViewById(R.id.play_communication).performClick();
        waitFor("playback tracked", () -> !tracks().isEmpty());
        idle(30);
        // The row count before stopping; back must add exactly one row.
        int playing = tracks().size();
        details.onBackPressed();
        List<Track> rows = tracks();
        assertEquals("stopping records the position", playing + 1, rows.size());
        // Every row carries the first row's view ID, so the whole playback counts as one viewing.
        for (Track t : rows) assertEquals(rows.get(0).getViewID(), t.getViewID());
        return rows;
    }

    /** Runs the scheduled tracking job as JobScheduler does, moving the clock until the job finishes. */
    private void runJob() {
        TrackingJobService job = Robolectric.setupService(TrackingJobService.class);
        // startJobForTest throws unless a job with this tag is pending for this service; a one-off
        // job is cancelled before it runs.
        job.startJobForTest("MelteLin-TrackingJobService");
        waitFor("the tracking job to finish", () -> {
            // Each check moves the clock by one second, so delayed work inside the job gets to
            // run.
            idle(1);
            return shadowOf(job).getIsJobFinished();
        });
    }

    @Test
    public void watchedWebinarIsUploadedByTheJob() {
        List<Track> rows = watchAndStop();
        runJob();
        // A successful upload deletes the rows.
        assertTrue(tracks().isEmpty());
        List<Upload> uploads = server.viewingUploads();
        // One upload per row, all with the same viewing, e-mail and webinar 5101.
        assertEquals(rows.size(), uploads.size());
        for (Upload u : uploads) {
            assertEquals(rows.get(0).getViewID(), u.viewingId());
            assertEquals(EMAIL, u.email());
            assertEquals(5101, u.communicationId());
        }
        assertEquals("streamSource:progressive", uploads.get(0).traceItems().get("track"));
    }

    @Test
    public void serverFailureKeepsTheRowsAndRetriesUpToTheLimit() {
        List<Track> rows = watchAndStop();
        server.failViewingUploads(4); // the job stops on the fourth failure in a row
        runJob();
        // Failed uploads keep every row.
        assertEquals(rows.size(), tracks().size());
        assertTrue(server.viewingUploads().isEmpty());
        // The call with 0 must return 0, so all four failures set above were used up.
        assertEquals("every failing upload was tried", 0, server.failViewingUploads(0));
    }

    @Test
    public void withoutNetworkTheUploadWaitsForNetworkChangeReceiver() {
        List<Track> rows = watchAndStop();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Saved so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        TrackService offline = Robolectric.setupService(TrackService.class); // an upload start that finds the network gone
        // After 60 s the offline service has stopped itself with nothing uploaded and every row
        // kept.
        idle(60);
        assertTrue(shadowOf(offline).isStoppedBySelf());
        assertEquals(rows.size(), tracks().size());
        assertTrue(server.viewingUploads().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Cleared so that the next started service can only come from the broadcast.
        shadowOf(app).clearStartedServices();
        // The first upload after the broadcast fails; the wait below only ends when a retry has
        // emptied the table.
        server.failViewingUploads(1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Dispatches the broadcast to registered receivers.
        idle(0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TrackService.class.getName(), start.getComponent().getClassName());
        // Robolectric records startService without running the service; only onCreate runs here,
        // and the wait shows the upload goes on from there.
        Robolectric.buildService(TrackService.class, start).create();
        waitFor("the retried upload", () -> {
            idle(1);
            return tracks().isEmpty();
        });
        assertEquals(rows.size(), server.viewingUploads().size());
        // The single failure set above was used up.
        assertEquals(0, server.failViewingUploads(0));
    }
}
