/*
 * Drives the webinar details screen and its playback against the local server. A test opens a
 * webinar through open, which first makes BackgroundPlayService bindable, so the screen and the
 * test share the one instance kept in service. It then starts playback and checks the player, the
 * notification and the stored positions through that service. The helpers find, text and card
 * search an activity's view tree depth first. started reads the activity's queue of started
 * intents, and tapNotification sends notification buttons back into the same service. Local
 * playback time moves with ShadowSystemClock and webinar states move with the server's clock
 * offset, and each asynchronous step is awaited with waitFor.
 */
package com.meltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.BTWebViewActivity;
import com.meltelin.BTModels.BTFeedsResponse;
import com.meltelin.Interface.ProcessAudioCommunication;
import com.meltelin.WebServices.ViewingCommunicationDetails;
import com.meltelin.db.impl.VideoSeekTimeRequest;
import com.meltelin.db.model.VideoSeekInfo;
import com.meltelin.service.BackgroundPlayService;
import com.meltelin.service.ProcessBTCommunication;
import com.midenex.db.DBUtilExecuter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Webinar details and playback against the local server and the player / cast stand-ins. */
@Config(qualifiers = "h1000dp")   // tall enough for the details header and the related webinars below it
public class PlaybackTest extends AppTest {

    /**
     * Set by playServiceBindable and read by play, tapNotification and the assertions, so open
     * must come before any of them.
     */
    BackgroundPlayService service;

    @Before
    public void noCastSession() {
        // CastContext is reached as a shared instance, so without this a session started by one
        // test would still be there in the next.
        CastContext.resetForTest();
    }

    /** The first view under root that the test accepts (depth first), or null. */
    static View find(View root, Predicate<View> test) {
        // Pre-order: a view is tested before its children, so when a card and a view inside it
        // both match, the outer one is returned.
        if (test.test(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                // The first child subtree holding a match ends the search, and later siblings are
                // not visited.
                if (found != null) return found;
            }
        return null;
    }

    static View text(Activity a, String text) {
        // isShown leaves out views under a GONE or INVISIBLE ancestor, so text in the collapsed
        // description or a hidden tab is only found once it is on screen.
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
    }

    /** The list card (webcast_item_feed) of the webinar with this title, or null. */
    static View card(Activity a, String title) {
        // Both conditions stop at their first match, so when the same title sits in two lists, the
        // card earlier in tree order is returned.
        return find(a.getWindow().getDecorView(), v -> v.getId() == R.id.webcast_item_feed
                && find(v, t -> t instanceof TextView && ((TextView) t).getText().toString().equals(title)) != null);
    }

    /** The next activity of that class the given one starts (others it started are passed over). */
    static Intent started(Activity from, Class<? extends Activity> type) {
        // A one-slot array lets the lambda record the match, since a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // The loop stops once a match is found, so intents started after it stay queued for a
            // later call, while non-matching ones read before it are discarded.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Started as Android starts it: BackgroundPlayService created and its binder handed to the activity's bindService. */
    void playServiceBindable() {
        // Created directly rather than through a bind, so the test holds the exact instance whose
        // binder the activity will receive.
        service = Robolectric.buildService(BackgroundPlayService.class).create().get();
        // Registering this component with the binder makes the activity's bindService for
        // BackgroundPlayService connect to the service created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackgroundPlayService.class), service.onBind(null));
    }

    /** The details of a webinar opened as a list opens them: BTFeedDetailsActivity.load with the webinar's public details entry. */
    static BTFeedDetailsActivity details(AppTest test, int channel, int webinar) throws Exception {
        Activity home = test.launch().get();
        // The ids parameter joins channel and webinar with a dash; for example 1001 and 5101 give
        // ids=1001-5101. The reply's first communication is the webinar passed to load.
        try (InputStream in = new URL(test.server.baseUrl() + "/service/channel/webcasts/public?ids=" + channel + "-" + webinar).openStream()) {
            BTFeedDetailsActivity.load(home, new BTFeedsResponse(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).getCommunications().get(0));
        }
        // The intent the home activity recorded is replayed into a new BTFeedDetailsActivity, and
        // setup takes it through create, start and resume.
        BTFeedDetailsActivity a = Robolectric.buildActivity(BTFeedDetailsActivity.class, started(home, BTFeedDetailsActivity.class)).setup().get();
        waitFor("the details", () -> a.findViewById(R.id.txtTitle) != null);
        return a;
    }

    BTFeedDetailsActivity open(int channel, int webinar) throws Exception {
        // Must run before details builds the activity, so that the screen's bind finds this
        // service.
        playServiceBindable();
        return details(this, channel, webinar);
    }

    SimpleExoPlayer play(BTFeedDetailsActivity a) {
        a.findViewById(R.id.play_communication).performClick();
        // The watcher is checked for null first because it is read before the player exists;
        // STATE_READY means the returned player has prepared its source.
        waitFor("the player", () -> service.getVideoCommunicationWatcher() != null
                && service.getVideoCommunicationWatcher().getExoPlayer().getPlaybackState() == Player.STATE_READY);
        return service.getVideoCommunicationWatcher().getExoPlayer();
    }

    @Test
    public void detailsOpenFromTheHomeList() {
        signIn();
        Activity home = launch().get();
        // The home list fills from the server asynchronously, so the card is awaited before it is
        // tapped.
        waitFor("the live webinar's card", () -> card(home, "Live: Securing Kubernetes Clusters") != null);
        card(home, "Live: Securing Kubernetes Clusters").performClick();
        BTFeedDetailsActivity a = Robolectric.buildActivity(BTFeedDetailsActivity.class, started(home, BTFeedDetailsActivity.class)).setup().get();
        waitFor("related webinars", () -> text(a, "Zero Trust Networks Explained") != null);

        assertNotNull(text(a, "Live: Securing Kubernetes Clusters"));
        assertNotNull(text(a, "Priya Nair"));
        assertNotNull(text(a, "LIVE"));
        assertNotNull(text(a, "Cloud Security Weekly"));
        View desc = a.findViewById(R.id.desc_container);
        // The description starts collapsed and is only found by text once desc_show_hide has
        // expanded it.
        assertEquals(View.GONE, desc.getVisibility());
        a.findViewById(R.id.desc_show_hide).performClick();
        waitFor("the description", () -> text(a, "Hardening clusters, workloads and supply chains, with live questions.") != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_communication).getVisibility());

        // a related webinar replaces the shown one
        card(a, "Zero Trust Networks Explained").performClick();
        // The related webinar's presenter appearing shows the screen now holds that webinar.
        waitFor("the related webinar", () -> text(a, "Maria Okafor") != null);
    }

    /** Taps a button of the player's notification; the intent its PendingIntent starts is delivered to the service. */
    void tapNotification(int id) {
        // The controls come from the last notification passed to startForeground.
        Notification n = shadowOf(service).getLastForegroundNotification();
        // Cleared so that the loop below only sees services started by this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The RemoteViews are inflated into a throwaway parent so that a button can be clicked,
        // which fires its PendingIntent.
        n.contentView.apply(service, new FrameLayout(service)).findViewById(id).performClick();
        Intent sent;
        // Other services started along the way are passed over until the intent aimed at
        // BackgroundPlayService.
        do sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!sent.getComponent().getClassName().equals(BackgroundPlayService.class.getName()));
        // Robolectric records started services without running them, so the intent is passed to
        // onStartCommand by hand.
        service.onStartCommand(sent, 0, 1);
        waitFor("the notification action", () -> true);
    }

    @Test
    public void recordedVideoPlaysTheServersSourceAndTheNotificationControlsIt() throws Exception {
        signIn();
        BTFeedDetailsActivity a = open(1001, 5101);
        SimpleExoPlayer player = play(a);

        // Recorded webinar 5101 plays the 360 MP4 under the server's media path, and playback
        // starts at once.
        assertEquals(server.baseUrl() + "/media/5101/360.mp4", player.getPreparedUriForTest().toString());
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_container).getVisibility());
        assertNotNull(text(a, "RECORDED"));

        // One button toggles: the first tap pauses and the second resumes.
        tapNotification(R.id.play_pause_icon);
        assertTrue(service.isPaused());
        tapNotification(R.id.play_pause_icon);
        assertTrue(player.getPlayWhenReady());
        service.getVideoCommunicationWatcher().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);   // a call comes in
        assertFalse(player.getPlayWhenReady());
        service.getVideoCommunicationWatcher().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.getPlayWhenReady());
        // Stop leaves the player in STATE_IDLE and shows the play button again.
        tapNotification(R.id.stop_icon);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_communication).getVisibility());
    }

    static DialogFragment sheet(BTFeedDetailsActivity a) {
        // Looked up by tag on every call; it returns null once the sheet has been dismissed and
        // removed, which the speed test waits for.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("speed_options_bottom_sheet");
    }

    @Test
    public void speedSheetSetsThePlayersSpeedAndFullScreenToggles() throws Exception {
        signIn();
        BTFeedDetailsActivity a = open(1002, 5201);
        SimpleExoPlayer player = play(a);

        a.findViewById(R.id.playback_icon).performClick();
        waitFor("the speed sheet", () -> sheet(a) != null && sheet(a).getDialog().isShowing());
        sheet(a).getView().findViewById(R.id.speed_fast5).performClick();
        waitFor("the sheet to close", () -> sheet(a) == null);
        // speed_fast5 sets a speed of exactly 1.5.
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // At 1.5 times speed, 20 s of clock give 20 × 1.5 = 30 s of media, read back in whole
        // seconds.
        assertEquals(30, service.getPlayerCurrentPosition());

        View playerView = service.getmPlayerView();
        // Going full screen shows a dialog, requests landscape and moves the player view out of
        // player_container; the second click reverses all three.
        playerView.findViewById(R.id.exo_fullscreen_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(playerView.getParent() != a.findViewById(R.id.player_container));
        playerView.findViewById(R.id.exo_fullscreen_button).performClick();
        assertEquals(a.findViewById(R.id.player_container), playerView.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void playResumesFromTheStoredPosition() throws Exception {
        signIn();
        BTFeedDetailsActivity a = open(1001, 5101);
        play(a);
        // Back leaves the screen after 95 s of playback.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(95));
        a.onBackPressed();

        BTFeedDetailsActivity again = open(1001, 5101);
        // Opened again with the same ids, playback resumes at the stored 95 s; getCurrentPosition
        // is in milliseconds, hence the division.
        assertEquals(95, play(again).getCurrentPosition() / 1000);
    }

    @Test
    public void liveVideoPlaysTheAudienceStream() throws Exception {
        signIn();
        BTFeedDetailsActivity a = open(1001, 5103);
        SimpleExoPlayer player = play(a);

        // A live webinar plays the HLS playlist from the live path, and the speed control is
        // hidden for it.
        assertEquals(server.baseUrl() + "/live/5103/index.m3u8", player.getPreparedUriForTest().toString());
        assertNotNull(text(a, "LIVE"));
        assertEquals(View.GONE, a.findViewById(R.id.playback_icon).getVisibility());
    }

    @Test
    public void castSessionTakesThePlaybackToTheTv() throws Exception {
        signIn();
        BTFeedDetailsActivity a = open(1001, 5101);
        SimpleExoPlayer player = play(a);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        // Elapsed realtime at the hand-over, used below to bound how far the TV can have played.
        long handOver = SystemClock.elapsedRealtime();

        // "TV" is the device name that the screen later shows in "Casting to TV".
        CastSession session = CastContext.getSharedInstance(a).startSessionForTest("TV");
        // Casting starts asynchronously, so the check waits until the remote client holds media.
        waitFor("casting", () -> session.getRemoteMediaClient().getMediaInfo() != null);
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        assertEquals(server.baseUrl() + "/media/5101/360.mp4", media.getContentId());
        assertEquals("Zero Trust Networks Explained", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // the TV starts at the local player's 40 s and plays on for the frame ticks (15 ms each) that idling added since
        long ticks = SystemClock.elapsedRealtime() - handOver, at = session.getRemoteMediaClient().getApproximateStreamPosition();
        assertTrue("TV position " + at + " after " + ticks + " ms", at >= 40_000 && at <= 40_000 + ticks);
        // Once the TV has taken over, the local player is stopped.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertNotNull(text(a, "Casting to TV"));
    }

    /** The colour at the middle of what the view draws; the clock moves on a little each time (image loads deliver after a delay). */
    static int middle(View view) {
        // Each call moves the clock 100 ms, so repeated calls inside waitFor let delayed image
        // loads arrive.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The pixel at the centre of a bitmap the size of the view; 0 is fully transparent,
        // meaning nothing has been drawn there yet.
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the slide view is checked by what it draws
    public void audioPlaysWithItsSlidesAndItsControllerTogglesFullScreen() throws Exception {
        signIn();
        // Gives ShadowMediaPlayer this source with a length of 30 × 60 000 = 1 800 000 ms, enough
        // to reach the second slide at 10 min.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/5102/audio.mp3"), new ShadowMediaPlayer.MediaInfo(30 * 60_000, 0));
        BTFeedDetailsActivity a = open(1001, 5102);
        a.findViewById(R.id.play_communication).performClick();
        waitFor("the audio", () -> service.getAudioCommunicationWatcher() != null && service.getAudioCommunicationWatcher().isPlaying());

        View slides = service.getmPlayerView();
        // Audio shows its slides in the same container the video player uses.
        assertEquals(a.findViewById(R.id.player_container), slides.getParent());
        waitFor("the first slide", () -> middle(slides) != 0);
        // The first slide's colour, compared against after the clock moves.
        int first = middle(slides);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));   // the second of the three slides starts at 10 min
        waitFor("the second slide", () -> middle(slides) != first);

        // A down event at (10, 10) with times of 0.
        slides.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));   // shows the controller
        View fullScreen = null;
        // Every window the window manager holds is searched, not only the activity's view tree,
        // and the first match is kept.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
            if (fullScreen == null) fullScreen = find(window, v -> a.getString(R.string.custom_full_screen).equals(v.getContentDescription()));
        fullScreen.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Full screen moves the slide view out of its container; the second click puts it back.
        assertTrue(slides.getParent() != a.findViewById(R.id.player_container));
        fullScreen.performClick();
        assertEquals(a.findViewById(R.id.player_container), slides.getParent());

        ProcessAudioCommunication audio = service.getAudioCommunicationWatcher();
        audio.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);   // a call comes in
        assertFalse(audio.isPlaying());
        audio.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(audio.isPlaying());
    }

    /** Picks a webinar from the details screen's related list and plays it (an audio webinar). */
    void playRelated(BTFeedDetailsActivity a, String title, String presenter) {
        card(a, title).performClick();
        waitFor("the related webinar", () -> text(a, presenter) != null);
        a.findViewById(R.id.play_communication).performClick();
        waitFor("the audio", () -> service.getAudioCommunicationWatcher() != null && service.getAudioCommunicationWatcher().isPlaying());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the slides are checked by what they draw
    public void webinarsPickedFromTheRelatedListPlayOnTheirOwnPlayers() throws Exception {
        signIn();
        // Adds audio webinar 5105 with two slides to channel 1001 on the server, for this test
        // only.
        server.add("webinar|5105|1001|-2880|20|audio|Phishing Drills That Teach|Nadia Rahman|Running phishing exercises people learn from.|phishing|4.0|10|slides=2");
        // Both audio sources get a length of 20 minutes.
        for (int id : new int[]{5102, 5105})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/media/" + id + "/audio.mp3"), new ShadowMediaPlayer.MediaInfo(20 * 60_000, 0));
        BTFeedDetailsActivity a = open(1001, 5101);
        play(a);
        // The video has played for 30 s before the audio is picked.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));

        // video, then audio: the notification, the position and the stored resume point are the audio's
        playRelated(a, "Ransomware Response Playbook", "Tom Becker");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        // The position is the audio's 90 s, not the video's time added on.
        assertEquals(90, service.getPlayerCurrentPosition());
        tapNotification(R.id.play_pause_icon);
        assertFalse(service.getAudioCommunicationWatcher().isPlaying());
        // Stopping here stores the audio's position, which the check after the next pick reads
        // back.
        tapNotification(R.id.stop_icon);

        // audio stopped from the notification, then another audio webinar: its own slides
        playRelated(a, "Phishing Drills That Teach", "Nadia Rahman");
        // The resume point is stored as a string of milliseconds: 90 s becomes "90000".
        assertEquals("90000", ((VideoSeekInfo) DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.GetVideoSeekInfoById(5102))).getVideo_seek_position());
        int slide;
        try (InputStream in = new URL(server.baseUrl() + "/media/5105/slide-1.png").openStream()) {
            // The reference colour is the top-left pixel of the file the server serves as slide 1
            // of 5105.
            slide = BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
        View slides = service.getmPlayerView();
        waitFor("its first slide", () -> {
            int drawn = middle(slides);   // a shade off the file's colour
            // A summed red, green and blue difference under 16 counts as the same colour.
            return Math.abs(Color.red(drawn) - Color.red(slide)) + Math.abs(Color.green(drawn) - Color.green(slide))
                    + Math.abs(Color.blue(drawn) - Color.blue(slide)) < 16;
        });
    }

    @Test
    public void refreshedWebinarThatWentLiveCanBePlayed() throws Exception {
        signIn();
        BTFeedDetailsActivity a = open(1003, 5303);
        // Webinar 5303 of channel 1003 starts as upcoming, so it cannot be played yet.
        assertNotNull(text(a, "Upcoming"));
        assertEquals(View.GONE, a.findViewById(R.id.play_communication).getVisibility());

        // Moving the server's clock 181 minutes on makes it report the webinar as live.
        server.setClockOffset(Duration.ofMinutes(181));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);   // back on the screen: its public details again
        waitFor("the live webinar", () -> text(a, "LIVE") != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_communication).getVisibility());
    }

    @Test
    public void replyCodesThatDoNotPlayAndAServerErrorLeaveThePlayerStopped() throws Exception {
        signIn();
        BTFeedDetailsActivity a = open(1001, 5101);
        // Built by hand and reporting to the activity, so canned replies can be fed in without a
        // request.
        ProcessBTCommunication process = new ProcessBTCommunication(a);
        process.setListener(a);
        ViewingCommunicationDetails reply = new ViewingCommunicationDetails(a);
        // Reply code MediaZoneCommunication ends in an alert that the video can't be played.
        reply.setProcessedObject("<response state=\"success\"><code>MediaZoneCommunication</code></response>");
        process.onRequestSuccess(reply);
        assertEquals(a.getString(R.string.this_vide_can_t_be_playes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // RegistrationIncomplete asks the user to finish registering; its positive button opens
        // the profile URL in BTWebViewActivity.
        reply.setProcessedObject("<response state=\"success\"><code>RegistrationIncomplete</code></response>");
        process.onRequestSuccess(reply);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.msg_reg_details_body), shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(a.getString(R.string.url_profile), started(a, BTWebViewActivity.class).getStringExtra("URL"));
        // Neither reply created a player view.
        assertNull(service.getmPlayerView());

        // both related lists in, so only the play request's end hides the progress
        waitFor("related webinars", () -> text(a, "Ransomware Response Playbook") != null);
        // The upcoming tab loads a list of its own, which is awaited too.
        a.findViewById(R.id.tab_upcoming).performClick();
        waitFor("upcoming webinars", () -> text(a, "Identity Threat Detection in Practice") != null);
        server.reset();   // the session has ended: the view-communication request is answered 401
        a.findViewById(R.id.play_communication).performClick();
        // The progress bar shows as soon as play is tapped and hides only when the rejected
        // request ends.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_bar).getVisibility());
        waitFor("the failed request", () -> a.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertNull(service.getmPlayerView());
        // After the failure no player exists and the play button stays available.
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_communication).getVisibility());
    }
}
