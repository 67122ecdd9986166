/*
 * Robolectric tests of downloading webinars for offline use: queueing from a card's menu, storing
 * media and slides, playing offline, deleting, retrying, stopping from the notification, the
 * network rules and the signed-out prompts. Robolectric does not run services the app starts, so
 * `hostDownloadService` and `serviceRuns` pick up the app's last start of `NewDownloadService` and
 * run it by hand. That is why each menu download is followed by one of them. Results are checked
 * in the download and slide tables through `casts`, `cast` and `slides`, and against the server by
 * fetching each URL and comparing bytes with the saved file. `network` fakes Wi-Fi, mobile data or
 * no connection. `card` and `menu` find a row by its title and pick an item from the adapter's
 * popup menu.
 */
package com.meltelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Activities.ChannelDetails;
import com.meltelin.Activities.LoginScreen;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.SlidesTableRequests;
import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Slide;
import com.meltelin.fragments.BTFavoritesFragment;
import com.meltelin.fragments.BTKnowledgeFragment;
import com.meltelin.fragments.DownloadsFragment;
import com.meltelin.fragments.SettingsFragment;
import com.meltelin.service.BackgroundPlayService;
import com.meltelin.service.NewDownloadService;
import com.meltelin.video.SlideShowOffline;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class DownloadsTest extends AppTest {

    /**
     * Titles of the two webinars used throughout: the video one is stored under communication 5101
     * and the audio one under 5102.
     */
    static final String VIDEO = "Zero Trust Networks Explained", AUDIO = "Ransomware Response Playbook";

    @Test
    public void downloadsVideoAndAudioThenPlaysOffline() throws Exception {
        signIn();
        // On Wi-Fi, so the Wi-Fi-only download setting does not block the downloads.
        network(true);
        ActivityController<BTNavigationActivity> online = launch();
        RecyclerView home = list(fragment(online.get(), BTKnowledgeFragment.class), R.id.feeds_list);
        menu(card(home, VIDEO), R.id.menu_item_download);
        // Each queued download is only carried out once the service is hosted, so every menu
        // action is followed by a run of it.
        serviceRuns();
        menu(card(home, AUDIO), R.id.menu_item_download);
        serviceRuns();
        online.pause().stop().destroy();

        assertEquals(2, casts(Cast.DownloadState.downloaded).size());
        assertTrue(cast(5101).getUrl().endsWith("/media/5101/720.mp4"));
        // Every downloaded file must match, byte for byte, what the server serves at the stored
        // URL.
        for (Cast c : casts(Cast.DownloadState.downloaded)) assertArrayEquals(fetch(c.getUrl()), Files.readAllBytes(Path.of(c.getDestination())));
        // The audio webinar's three slides are stored too, each marked downloaded with a file
        // matching the server.
        assertEquals(3, slides().size());
        for (Slide s : slides()) {
            assertEquals(Cast.DownloadState.downloaded, s.isDownloaded());
            assertArrayEquals(fetch(s.getUrl()), Files.readAllBytes(Path.of(s.getDestination())));
        }

        // Offline now, so a fresh launch must play from the stored files; tab 2 is the downloads
        // tab.
        network(null);
        BTNavigationActivity a = launch().get();
        RecyclerView downloads = list(tab(a, 2, DownloadsFragment.class), R.id.feeds_list);
        // Finding the video row (`card` waits for it) checks that both downloads are listed
        // offline.
        card(downloads, VIDEO);
        assertTrue(card(downloads, AUDIO).findViewById(R.id.webcast_item_feed).performClick());
        BTFeedDetailsActivity details = Robolectric.buildActivity(BTFeedDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ServiceController<BackgroundPlayService> player = Robolectric.buildService(BackgroundPlayService.class).create();
        // The player service is built by hand, and its binder is registered so the details
        // screen's bind reaches this instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BackgroundPlayService.class), player.get().onBind(null));
        String audio = cast(5102).getDestination();
        // Robolectric's media player needs media info registered for the local path: a 1,800,000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1800_000, 0));
        assertTrue(details.findViewById(R.id.play_communication).performClick());
        // The play click starts the player service; the app's start intent is delivered here,
        // since Robolectric would not deliver it.
        player.withIntent(started(BackgroundPlayService.class)).startCommand(0, 1);
        waitFor("slides", () -> player.get().getAudioCommunicationWatcher() != null && player.get().getAudioCommunicationWatcher().getSlideShow() != null);
        // The player must read the downloaded file rather than a URL, and the slide show must be
        // the offline kind.
        assertEquals(DataSource.toDataSource(audio), shadowOf(player.get().getAudioCommunicationWatcher().getmAudioPlayer()).getDataSource());
        assertTrue(player.get().getAudioCommunicationWatcher().getSlideShow() instanceof SlideShowOffline);
    }

    @Test
    public void deleteRemovesFilesAndRows() {
        signIn();
        network(true);
        BTNavigationActivity a = launch().get();
        menu(card(list(fragment(a, BTKnowledgeFragment.class), R.id.feeds_list), AUDIO), R.id.menu_item_download);
        serviceRuns();
        // The row and slide paths are captured before deleting, so the files can be checked
        // afterwards.
        Cast audio = cast(5102);
        List<Slide> slides = slides();
        assertTrue(new File(audio.getDestination()).isFile() && new File(slides.get(0).getDestination()).isFile());

        DownloadsFragment tab = tab(a, 2, DownloadsFragment.class);
        menu(card(list(tab, R.id.feeds_list), AUDIO), R.id.menu_item_detele_download);
        // Deleting from the downloads tab must confirm with a toast and remove the row, every
        // slide row and every file. The empty message must then show.
        assertEquals("Webinar deleted from downloads.", ShadowToast.getTextOfLatestToast());
        assertNull(cast(5102));
        assertTrue(slides().isEmpty());
        assertFalse(new File(audio.getDestination()).exists());
        for (Slide s : slides) assertFalse(new File(s.getDestination()).exists());
        assertTrue(tab.getView().findViewById(R.id.txtMessage).isShown());
    }

    @Test
    public void failedDownloadIsRetriedFromTheDownloadsTab() throws Exception {
        signIn();
        network(true);
        // The server fails media requests, so the video download ends in the error state.
        server.setMediaDown(true);
        BTNavigationActivity a = launch().get();
        menu(card(list(fragment(a, BTKnowledgeFragment.class), R.id.feeds_list), VIDEO), R.id.menu_item_download);
        serviceRuns();
        assertEquals(Cast.DownloadState.error, cast(5101).getDownloaded());

        server.setMediaDown(false);
        // With the media back, the downloads tab must offer Retry on that row, and the retry runs
        // the service again to a complete download.
        View row = card(list(tab(a, 2, DownloadsFragment.class), R.id.feeds_list), VIDEO);
        assertTrue(row.findViewById(R.id.txtRetry).isShown());
        assertTrue(row.findViewById(R.id.txtRetry).performClick());
        serviceRuns();
        Cast video = cast(5101);
        assertEquals(Cast.DownloadState.downloaded, video.getDownloaded());
        assertArrayEquals(fetch(video.getUrl()), Files.readAllBytes(Path.of(video.getDestination())));
    }

    @Test
    public void stopActionOfTheNotificationStopsAllDownloads() {
        signIn();
        network(true);
        // Notifications need this permission to be posted, and the stop action is read from a
        // posted notification.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Held media keeps both downloads in progress, so the stop arrives mid-download.
        server.setMediaHeld(true);
        BTNavigationActivity a = launch().get();
        RecyclerView home = list(fragment(a, BTKnowledgeFragment.class), R.id.feeds_list);
        menu(card(home, VIDEO), R.id.menu_item_download);
        // Only one service instance is hosted; the second download is requested while it is
        // running and no second instance is built.
        hostDownloadService();
        menu(card(home, AUDIO), R.id.menu_item_download);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        Notification.Action[] stop = new Notification.Action[1];
        waitFor("both downloading", () -> {
            // The first action of any notification that has actions is taken as the stop action.
            for (Notification n : shadowOf(notifications).getAllNotifications()) if (n.actions != null) stop[0] = n.actions[0];
            return casts(Cast.DownloadState.downloading).size() == 2 && stop[0] != null;
        });
        String video = cast(5101).getDestination();
        assertEquals("Stop", stop[0].title);
        // The stop action's saved intent is delivered to the running service as a new start
        // command.
        downloads.withIntent(shadowOf(stop[0].actionIntent).getSavedIntent()).startCommand(0, 3);
        // Releasing the held media lets the interrupted transfers return; both rows, all slides
        // and the partial video file must then be gone.
        server.setMediaHeld(false);
        waitFor("downloads stopped and removed", () -> cast(5101) == null && cast(5102) == null);
        assertTrue(slides().isEmpty());
        assertFalse(new File(video).exists());
    }

    @Test
    public void noNetworkOrWifiOnlyOnMobileDataQueueNothing() {
        signIn();
        // On mobile data with Wi-Fi protection on, a download shows the protection dialog and
        // creates no row.
        network(false);
        BTNavigationActivity a = launch().get();
        RecyclerView home = list(fragment(a, BTKnowledgeFragment.class), R.id.feeds_list);
        menu(card(home, VIDEO), R.id.menu_item_download);
        assertEquals("Wi-Fi protection is on. You can turn it off from MelteLin settings.", dialogMessage());
        assertNull(cast(5101));

        // Tab 4 is settings; its switch turns Wi-Fi-only off, and tab 0 goes back to home.
        tab(a, 4, SettingsFragment.class).getView().findViewById(R.id.settings_wifi_switch).performClick();
        assertFalse(SharedPreferencesUtil.getDownloadViaWiFi());
        tab(a, 0, BTKnowledgeFragment.class);
        menu(card(home, VIDEO), R.id.menu_item_download);
        waitFor("queued", () -> cast(5101) != null);
        // No service is hosted in this test, so the queued row stays `notDownloading`.
        assertEquals(Cast.DownloadState.notDownloading, cast(5101).getDownloaded());

        network(null);
        menu(card(home, AUDIO), R.id.menu_item_download);
        // Offline, the download is refused with the no-network dialog and no row.
        assertEquals(a.getString(R.string.no_network_text), dialogMessage());
        assertNull(cast(5102));
    }

    @Test
    public void webcamTalkIsNotDownloaded() {
        signIn();
        // Subscribing channel 1003 adds the webinar "From Engineer to Manager", stored as 5304,
        // whose download must be refused with a toast and no row.
        server.subscribe(EMAIL, 1003);
        network(true);
        BTNavigationActivity a = launch().get();
        menu(card(list(fragment(a, BTKnowledgeFragment.class), R.id.feeds_list), "From Engineer to Manager"), R.id.menu_item_download);
        waitFor("refusal", () -> "Currently download is not supported for this webinar".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cast(5304));
    }

    @Test
    public void signedOutUserIsAskedToLogIn() {
        // No sign-in here: the downloads and favourites tabs must show their login prompts, and
        // the channel screen is opened directly for channel 1001.
        network(true);
        BTNavigationActivity a = launch().get();
        for (Fragment tab : new Fragment[]{tab(a, 2, DownloadsFragment.class), tab(a, 3, BTFavoritesFragment.class)}) {
            assertTrue(tab.getView().findViewById(R.id.logInSignUpTextView).isShown());
            assertTrue(tab.getView().findViewById(R.id.login_toolbar_button).isShown());
        }
        ChannelDetails channel = Robolectric.buildActivity(ChannelDetails.class,
                new Intent(app(), ChannelDetails.class).putExtra("CHANNEL_ID", "1001")).setup().get();
        menu(card(channel.findViewById(R.id.channel_feed_live_recorded), VIDEO), R.id.menu_item_download);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.default_login_suggested_msg), shadowOf(login).getMessage());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Started intents are drained until one targets the login screen, since other screens may
        // have been started first.
        waitFor("login screen", () -> {
            Intent next = shadowOf(channel).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(LoginScreen.class.getName());
        });
        // Favouriting the channel while signed out must show the same login prompt, and no
        // download row may exist.
        assertTrue(channel.findViewById(R.id.fav_channel).performClick());
        assertEquals(a.getString(R.string.default_login_suggested_msg), dialogMessage());
        assertNull(cast(5101));
    }

    // ------------------------------------------------------------------ the host's part and the screens

    private ServiceController<NewDownloadService> downloads;

    /** Hosts the download service the app starts until it stops itself; the app then unbinds and stops it, so it is destroyed. */
    void serviceRuns() {
        hostDownloadService();
        waitFor("downloads to end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the app's 200 ms state checks go on meanwhile
            return shadowOf(downloads.get()).isStoppedBySelf();
        });
        // Destroying the instance matches the app's unbind and stop, so the next hosted instance
        // starts fresh.
        downloads.destroy();
    }

    void hostDownloadService() {
        // Uses the app's last start of the service, so the menu action that starts it must come
        // before this call.
        Intent start = started(NewDownloadService.class);
        downloads = Robolectric.buildService(NewDownloadService.class, start);
        // Bindable before onCreate: a state request answered while the service is being created
        // would otherwise bind the app to the previous, destroyed service.
        shadowOf(app()).setComponentNameAndServiceForBindService(start.getComponent(), downloads.get().onBind(start));
        // Flags 0 and start id 1 are passed when the start intent is delivered.
        downloads.create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // DownloadManager asks for the service's state every 200 ms
    }

    /** The app's last start of the given service (Robolectric starts none by itself). */
    static Intent started(Class<?> service) {
        // A one-slot array, so the lambda can record its result.
        Intent[] last = new Intent[1];
        waitFor(service.getSimpleName() + " started", () -> {
            // Drains every start recorded so far and keeps the last one for this service; starts
            // of other services are consumed and lost.
            for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(service.getName())) last[0] = i;
            return last[0] != null;
        });
        return last[0];
    }

    /** The device on Wi-Fi (true), on mobile data (false) or offline (null). */
    static void network(Boolean wifi) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Worked cases: `false` gives an active mobile network that is connected and a
        // disconnected Wi-Fi entry. `true` gives connected Wi-Fi for both. `null` gives no active
        // network and a disconnected Wi-Fi entry.
        NetworkInfo.State on = wifi == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        NetworkInfo.State wifiOn = Boolean.TRUE.equals(wifi) ? on : NetworkInfo.State.DISCONNECTED;
        // `wifi` is unboxed only when it is not null, so the null case never reaches the type
        // choice.
        shadowOf(cm).setActiveNetworkInfo(wifi == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, on));
        // The Wi-Fi entry is set as well as the active network, so an app check by network type
        // sees the same state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(wifiOn.name()), ConnectivityManager.TYPE_WIFI, 0, true, wifiOn));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String dialogMessage() {
        // Reads the most recent alert dialog's message; if no dialog was shown this throws.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static byte[] fetch(String url) throws Exception {
        // The file is fetched straight from the server with a plain URL stream, so saved bytes are
        // compared to what is served.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @SuppressWarnings("unchecked")
    static List<Cast> casts(Cast.DownloadState state) {
        // The request returns an untyped result; the cast assumes it is a list of download rows in
        // the given state.
        return (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(state));
    }

    static Cast cast(int communication) {
        // Looks a download row up by communication id; the tests treat null as no row.
        return (Cast) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByCommunicationID(communication));
    }

    @SuppressWarnings("unchecked")
    static List<Slide> slides() {
        return (List<Slide>) DBUtilExecuter.executeDBRequest(new SlidesTableRequests.GetSlides());
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first fragment of the type, or fails the test if none is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Selects a bottom tab and returns its fragment. */
    static <T extends Fragment> T tab(BTNavigationActivity a, int index, Class<T> type) {
        // Indices used: 0 home, 2 downloads, 3 favourites, 4 settings.
        a.getBottomTabLayout().setSelectedItemId(a.getBottomTabLayout().getMenu().getItem(index).getItemId());
        waitFor("tab " + index, () -> true);
        return fragment(a, type);
    }

    static RecyclerView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static View card(RecyclerView list, String title) {
        return card(list, R.id.txtTitle, title);
    }

    /** The row of the list whose text view textId shows text, scrolled into view. */
    static View card(RecyclerView list, int textId, String text) {
        View[] found = new View[1];
        waitFor("row " + text, () -> {
            // Each position is scrolled to and the looper is idled so its holder is bound. The
            // loop stops at the first row whose text matches exactly, and `waitFor` repeats the
            // scan until one is found.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                TextView t = h == null ? null : h.itemView.findViewById(textId);
                // `contentEquals` compares the characters, so a styled text still matches the
                // plain title.
                if (t != null && text.contentEquals(t.getText())) found[0] = h.itemView;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the row's menu and chooses an item, which must be shown. */
    static void menu(View row, int item) {
        assertTrue(row.findViewById(R.id.feed_more_options).performClick());
        // The row's parent must be the list. The popup is read from the adapter's private
        // `popupMenu` field, which holds the menu just opened by the click.
        PopupMenu popup = field(((RecyclerView) row.getParent()).getAdapter(), "popupMenu");
        assertTrue("menu item shown", popup.getMenu().findItem(item).isVisible());
        // Invokes the item's action directly, without clicking through the popup's views.
        popup.getMenu().performIdentifierAction(item, 0);
        waitFor("menu action", () -> true);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // `getDeclaredField` looks only at the object's own class, not its superclasses; a
            // missing field becomes an assertion failure.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
