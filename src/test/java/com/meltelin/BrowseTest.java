/*
 * Robolectric tests that drive the home feed, the subscribed-channels list, channel details,
 * sharing, logout, offline mode and the request watchdog against the shared test server. Most
 * tests sign in and set up the server's subscriptions before building any activity, because the
 * screens read the server as they start. The helpers `home`, `feed` and `card` reach into the home
 * fragment's list. `sections` flattens the feed adapter into one line of headers, ids and "+"
 * footers, so a single regex or `endsWith` can check both section order and contents.
 * `assertStarts` runs an action and checks which activity or share chooser it started; many tests
 * then build that activity from the returned intent.
 */
package com.meltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Activities.BTWebViewActivity;
import com.meltelin.Activities.ChannelDetails;
import com.meltelin.Activities.LoginScreen;
import com.meltelin.Activities.SubscribedChannelsActivity;
import com.meltelin.WebHttp.WatchDog.HttpWatchDog;
import com.meltelin.WebServices.BTKnowledgeFeedService;
import com.meltelin.adapters.ChannelFeedAdapter;
import com.meltelin.adapters.SectionFeedAdapter;
import com.meltelin.adapters.SubscribedChannelAdapter;
import com.meltelin.custom.UserSession;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.fragments.BTKnowledgeFragment;
import com.meltelin.http.model.UserDetails;
import com.midenex.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends AppTest {

    /**
     * Query suffix every shared link must end with; both the channel share and the webcast share
     * append it after the link's path.
     */
    private static final String SHARE_UTM = "?utm_source=meltelin-sharing&utm_medium=app&utm_campaign=linkshare";

    @Test
    public void homeShowsTheSubscribedChannelsWebinarsInTheirSectionsAndACardOpensItsDetails() {
        signIn();
        BTNavigationActivity activity = launch().get();
        SectionFeedAdapter feed = feed(activity);
        // The Recommended section's contents are matched loosely with `[0-9 ]+`; only its trailing
        // "+" footer is fixed, while LIVE, Upcoming and Recorded must hold exactly 5103, 5104 and
        // 5102 5101.
        waitFor("the sections", () -> sections(feed).matches("LIVE 5103 Recommended [0-9 ]+\\+ Upcoming 5104 Recorded 5102 5101"));

        View card = card(activity);
        assertEquals("Live: Securing Kubernetes Clusters", ((TextView) card.findViewById(R.id.txtTitle)).getText().toString());
        NetworkImageView thumbnail = card.findViewById(R.id.thumb);
        // `frame()` always returns true, so it can lead the condition and let the delayed image
        // delivery run before the drawable is checked.
        waitFor("the card's image", () -> frame() && thumbnail.getDrawable() instanceof BitmapDrawable);
        card.findViewById(R.id.webcast_item_feed).performClick();
        // The card's click should have started the details screen, passing the clicked webinar as
        // a parcelable under the "Communication" extra.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BTFeedDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5103", ((BTCommunication) details.getParcelableExtra("Communication")).getCommID());
    }

    @Test
    public void aRepeatWithinTheCacheExpiryShowsTheCacheWhileRefreshAndExpiryLoadAgain() {
        signIn();
        ActivityController<BTNavigationActivity> first = launch();
        waitFor("the first load", () -> sections(feed(first.get())).endsWith("Upcoming 5104 Recorded 5102 5101"));
        // The first activity is fully destroyed before the server changes, so the next launch
        // starts cold and must rely on what the first load cached.
        first.pause().stop().destroy();
        server.subscribe(EMAIL, 1002);

        ActivityController<BTNavigationActivity> again = launch();
        // Checked straight after launch with no wait: the cached feed must already be there, still
        // without channel 1002's webinars and with "+" footers under Upcoming and Recorded.
        assertTrue(sections(feed(again.get())).endsWith("Upcoming 5104 + Recorded 5102 5101 +"));
        // A pull-to-refresh must bypass the cache and bring in channel 1002's webinars, 5204 and
        // 5205 among the upcoming ones and 5202 and 5201 among the recorded ones.
        home(again.get()).onRefresh();
        waitFor("the refreshed feed", () -> sections(feed(again.get())).endsWith("Upcoming 5204 5104 5205 Recorded 5202 5102 5101 5201"));
        again.pause().stop().destroy();

        server.unsubscribe(EMAIL, 1002);
        // Setting the expiry one millisecond in the past makes the next launch load again, and the
        // result reflects the unsubscription of 1002.
        SharedPreferencesUtil.setCacheExpiry("fixed_cache_time", System.currentTimeMillis() - 1);
        BTNavigationActivity expired = launch().get();
        waitFor("the feed after expiry", () -> sections(feed(expired)).endsWith("Upcoming 5104 Recorded 5102 5101"));
    }

    @Test
    public void anEndedSessionLogsOutToTheLoggedOutTextWhoseLinkOpensLogin() {
        signIn();
        UserDetails user = new UserDetails(); // stored by an earlier start, so the session resumes without requests
        user.setFirstName("Alice");
        user.setLastName("Smith");
        user.setExternalIDv2("ext-1");
        UserSession.saveUser(user);
        // The reset comes after the user is stored and before launch. The test then expects the
        // stored token to be cleared and the logged-out text shown.
        server.reset();
        BTNavigationActivity activity = launch().get();
        TextView loggedOut = activity.findViewById(R.id.login_or_signup);
        waitFor("the logged-out text", () -> loggedOut.isShown() && loggedOut.getText().length() > 0);
        assertNull(SharedPreferencesUtil.getUserToken());
        assertEquals(activity.getString(R.string.home_public_msg), loggedOut.getText().toString());
        // Both ways out of the logged-out state, the link inside the text and the toolbar button,
        // must open the login screen.
        assertStarts(LoginScreen.class, activity, () -> clickLink(loggedOut));
        assertStarts(LoginScreen.class, activity, () -> home(activity).getView().findViewById(R.id.login_toolbar_button).performClick());
    }

    @Test
    public void losingTheNetworkShowsTheOfflineTextAndStopsPullToRefresh() {
        signIn();
        BTNavigationActivity activity = launch().get();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the broadcast then delivers the
        // change to the app's connectivity receivers.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the offline text", () -> true);
        TextView offline = home(activity).getView().findViewById(R.id.network_status);
        assertTrue(offline.isShown());
        assertEquals("You are offline", offline.getText().toString());
        // Pull-to-refresh must be disabled while offline, not just visually covered.
        assertFalse(home(activity).getView().findViewById(R.id.swiperefresh).isEnabled());
    }

    @Test
    public void withNothingSubscribedTheEmptyTextsShowAndTheHomeLinkOpensTheSiteSignedIn() {
        // Channel 1001 is the user's only subscription here, so removing it before sign-in leaves
        // the feed empty.
        server.unsubscribe(EMAIL, 1001);
        signIn();
        BTNavigationActivity activity = launch().get();
        TextView empty = home(activity).getView().findViewById(R.id.txtMessage);
        waitFor("the empty text", () -> empty.isShown());
        assertEquals(activity.getString(R.string.no_feeds_text), empty.getText().toString());

        // The empty text's link must open the site in the in-app web view at the server's base
        // URL, titled "Knowledge Feed". It must also carry the session as a BTSESSION cookie
        // holding the stored user token.
        Intent page = assertStarts(BTWebViewActivity.class, activity, () -> clickLink(empty));
        BTWebViewActivity web = Robolectric.buildActivity(BTWebViewActivity.class, page).setup().get();
        assertEquals(server.baseUrl(), shadowOf((WebView) web.findViewById(R.id.btWebView)).getLastLoadedUrl());
        assertEquals("Knowledge Feed", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("BTSESSION=" + SharedPreferencesUtil.getUserToken(), CookieManager.getInstance().getCookie(server.baseUrl()));

        // Built without an intent, the channels screen must show its own message for no
        // subscriptions.
        SubscribedChannelsActivity channels = Robolectric.buildActivity(SubscribedChannelsActivity.class).setup().get();
        TextView none = channels.findViewById(R.id.no_feeds);
        waitFor("no subscribed channels", () -> none.isShown());
        assertEquals(channels.getString(R.string.null_channel_subscribed_msg), none.getText().toString());
    }

    @Test
    public void mySubscribedChannelsListOpensAChannelsDetailsWhoseShareCarriesItsLink() {
        signIn();
        // Starting the navigation activity with `REQUEST_FROM` 3 must make it open the
        // subscribed-channels screen by itself, so `assertStarts` gets an empty action.
        Intent myChannels = new Intent(Intent.ACTION_MAIN).putExtra("REQUEST_FROM", 3);
        BTNavigationActivity activity = Robolectric.buildActivity(BTNavigationActivity.class, myChannels).setup().get();
        Intent list = assertStarts(SubscribedChannelsActivity.class, activity, () -> { });
        SubscribedChannelsActivity channels = Robolectric.buildActivity(SubscribedChannelsActivity.class, list).setup().get();
        RecyclerView rows = channels.findViewById(R.id.subscribed_channel_feed);
        // Exactly one row is expected, because channel 1001 is the only subscription.
        waitFor("the subscribed channels", () -> frame() && rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("Cloud Security Weekly", ((TextView) row.findViewById(R.id.channel_title)).getText().toString());
        // The row's webinar line prefixes the state label and " : " to the webinar title.
        assertEquals("LIVE : Live: Securing Kubernetes Clusters", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());

        Intent open = assertStarts(ChannelDetails.class, channels, () -> row.findViewById(R.id.channel_item_feed).performClick());
        assertEquals("1001", open.getStringExtra("CHANNEL_ID"));
        ChannelDetails details = Robolectric.buildActivity(ChannelDetails.class, open).setup().get();
        RecyclerView upcoming = details.findViewById(R.id.channel_feed_upcoming);
        RecyclerView liveRecorded = details.findViewById(R.id.channel_feed_live_recorded);
        waitFor("the channel's feeds", () -> upcoming.getAdapter() instanceof ChannelFeedAdapter
                && liveRecorded.getAdapter() instanceof ChannelFeedAdapter && details.findViewById(R.id.channel_body).isShown());
        assertEquals("Cloud Security Weekly", ((TextView) details.findViewById(R.id.channel_title)).getText().toString());
        assertEquals("Practical defence for cloud teams", ((TextView) details.findViewById(R.id.channel_subtitle)).getText().toString());
        // The live webinar and the recorded ones share one list, in the order 5103, 5102, 5101;
        // the upcoming 5104 goes to the other list.
        assertEquals("5103 5102 5101", ids(((ChannelFeedAdapter) liveRecorded.getAdapter()).getCommunications()));
        assertEquals("5104", ids(((ChannelFeedAdapter) upcoming.getAdapter()).getCommunications()));

        // A null target means a share chooser is expected; `sharedText` unwraps the text it
        // carries.
        Intent share = assertStarts(null, details, () -> details.findViewById(R.id.share_channel).performClick());
        assertTrue(sharedText(share).endsWith(server.baseUrl() + "/channel/1001" + SHARE_UTM));
    }

    @Test
    public void anEmptyPageAtTheEndKeepsTheSubscribedChannelsListed() {
        // Twenty added channels plus channel 1001 make 21 subscriptions, and the first load must
        // show 21 items.
        for (int id = 2001; id <= 2020; id++) {
            server.add("channel|" + id + "|Channel " + id + "|Strapline|Description|keywords|4.0|0");
            server.subscribe(EMAIL, id);
        }
        signIn();
        SubscribedChannelsActivity channels = Robolectric.buildActivity(SubscribedChannelsActivity.class).setup().get();
        RecyclerView rows = channels.findViewById(R.id.subscribed_channel_feed);
        SubscribedChannelAdapter adapter = (SubscribedChannelAdapter) rows.getAdapter();
        waitFor("the first page", () -> frame() && adapter.getItemCount() == 21);
        // The last channel is unsubscribed before scrolling to the end, so the page fetched next
        // has nothing. The list must then finish loading with 20 items rather than being cleared.
        server.unsubscribe(EMAIL, 2020);
        rows.scrollToPosition(20);
        waitFor("the empty second page", () -> frame() && adapter.isLoadingComplete());
        assertEquals(20, adapter.getItemCount());
    }

    @Test
    public void sharingAHomeCardFromItsMenuCarriesTheWebinarsLink() {
        signIn();
        BTNavigationActivity activity = launch().get();
        waitFor("the live card", () -> sections(feed(activity)).startsWith("LIVE 5103 Recommended"));
        card(activity).findViewById(R.id.feed_more_options).performClick();
        // The card's options button opens a popup window whose content is a list of menu items.
        // The loop finds the share item's position; if it is missing, reading past the adapter's
        // end throws.
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        int share = 0;
        while (((MenuItem) menu.getAdapter().getItem(share)).getItemId() != R.id.menu_item_share) {
            share++;
        }
        int item = share;
        // The view, position and id passed to the click are all that found position.
        Intent chooser = assertStarts(null, activity, () -> menu.performItemClick(menu.getChildAt(item), item, item));
        // The shared text is the title, a newline, then the webcast link built from channel 1001
        // and webinar 5103, ending in the tracking suffix.
        assertEquals("Live: Securing Kubernetes Clusters\n" + server.baseUrl() + "/webcast/1001/5103" + SHARE_UTM, sharedText(chooser));
    }

    @Test
    public void passingTheWatchdogThresholdShowsTheHeavyTrafficMessageOnHome() {
        signIn();
        BTNavigationActivity activity = launch().get();
        waitFor("the feed", () -> sections(feed(activity)).endsWith("Recorded 5102 5101"));
        // The watchdog is a singleton, so it is cleared before filling it and again at the end to
        // keep its count from leaking into other tests.
        HttpWatchDog.getInstance().clear();
        // Reporting feed-service requests until the watchdog refuses more pushes it just past its
        // threshold, whatever that threshold is.
        while (HttpWatchDog.getInstance().canAllowRequest()) {
            HttpWatchDog.getInstance().report(new BTKnowledgeFeedService(activity));
        }
        waitFor("the heavy traffic message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_heavy_traffic_error), shadowOf(dialog).getMessage().toString());
        // The neutral button closes the heavy-traffic dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        HttpWatchDog.getInstance().clear();
    }

    /**
     * Takes the first home fragment among the activity's fragments; `get()` throws if there is
     * none.
     */
    private static BTKnowledgeFragment home(BTNavigationActivity activity) {
        return (BTKnowledgeFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BTKnowledgeFragment).findFirst().get();
    }

    /** The view of the feed's first webinar (the live one), scrolled into the list. */
    private static View card(BTNavigationActivity activity) {
        // Position 1 is used because position 0 is the "LIVE" header, as the `sections` line "LIVE
        // 5103 …" shows.
        RecyclerView list = home(activity).getView().findViewById(R.id.feeds_list);
        list.scrollToPosition(1);
        // Lets layout run after the scroll; otherwise `findViewByPosition` could return null.
        frame();
        return list.getLayoutManager().findViewByPosition(1);
    }

    /** Lets the main looper's clock run on, for work posted with a delay (layout frames, image delivery). */
    private static boolean frame() {
        // Advances the main looper by 100 ms, so each call releases work posted up to that far
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static SectionFeedAdapter feed(BTNavigationActivity activity) {
        return (SectionFeedAdapter) ((RecyclerView) home(activity).getView().findViewById(R.id.feeds_list)).getAdapter();
    }

    /** The feed as one line: section headers, webinar ids, "+" for a section's more-footer. */
    private static String sections(SectionFeedAdapter feed) {
        StringBuilder line = new StringBuilder();
        // Items are section headers, webinars, or anything else, which is written as "+"; so
        // "Upcoming 5104 +" means a header, one webinar and a footer.
        for (Object item : feed.getCommunications()) {
            line.append(item instanceof SectionFeedAdapter.HeaderViewModel ? ((SectionFeedAdapter.HeaderViewModel) item).getHeaderText()
                    : item instanceof BTCommunication ? ((BTCommunication) item).getCommID() : "+").append(' ');
        }
        // `trim` drops the trailing space; an empty feed gives an empty string.
        return line.toString().trim();
    }

    private static String ids(List<BTCommunication> communications) {
        StringBuilder line = new StringBuilder();
        for (BTCommunication communication : communications) {
            line.append(communication.getCommID()).append(' ');
        }
        return line.toString().trim();
    }

    private static void clickLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** Runs the action and returns the activity it starts (of the given class; a share chooser when null). */
    private static Intent assertStarts(Class<?> target, Activity from, Runnable action) {
        action.run();
        waitFor("the next screen", () -> true);
        Intent next = shadowOf(from).getNextStartedActivity();
        // With a null target the started intent's action must be `ACTION_CHOOSER`; otherwise its
        // component class must match. If nothing was started, `next` is null and this throws.
        assertEquals(target == null ? Intent.ACTION_CHOOSER : target.getName(),
                target == null ? next.getAction() : next.getComponent().getClassName());
        return next;
    }

    private static String sharedText(Intent chooser) {
        // A chooser wraps the real `ACTION_SEND` intent in `EXTRA_INTENT`, which holds the shared
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
