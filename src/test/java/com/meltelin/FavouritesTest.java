/*
 * Checks the favourites tab (index 3 of the navigation activity) against the local server and the
 * local database. One test adds a webinar from the knowledge list and a channel from its details
 * screen, then removes both from their favourites lists. The other two check how stored favourites
 * are refreshed. A channel is refreshed only when the last database update time in
 * SharedPreferencesUtil is old enough. A stored webinar takes the status the server reports once
 * the server's clock offset has moved it past its date. Each test signs in first, reaches cards
 * and their menus through DownloadsTest's helpers, and reads the stored rows back through
 * DBUtilExecuter.
 */
package com.meltelin;

import static com.meltelin.DownloadsTest.VIDEO;
import static com.meltelin.DownloadsTest.app;
import static com.meltelin.DownloadsTest.card;
import static com.meltelin.DownloadsTest.fragment;
import static com.meltelin.DownloadsTest.list;
import static com.meltelin.DownloadsTest.menu;
import static com.meltelin.DownloadsTest.network;
import static com.meltelin.DownloadsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Activities.ChannelDetails;
import com.meltelin.db.impl.BTChannelDBRequest;
import com.meltelin.db.impl.BTCommunicationDBRequest;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.fragments.BTFavoritesFragment;
import com.meltelin.fragments.BTKnowledgeFragment;
import com.meltelin.http.model.Channel;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends AppTest {

    /**
     * Title of channel 1002 as the server returns it; favouriteChannel waits for it on the details
     * screen and the first test finds the channel's card by it.
     */
    static final String CHANNEL = "Data Engineering Today";

    @Test
    public void favouriteWebinarAndChannelAreShownOnTheTabAndRemoved() {
        signIn();
        network(true);
        favouriteChannel();
        BTNavigationActivity a = launch().get();
        // From the knowledge tab's feed list to the VIDEO card, then to its add-to-favourite menu
        // item; the toast is the only confirmation checked.
        menu(card(list(fragment(a, BTKnowledgeFragment.class), R.id.feeds_list), VIDEO), R.id.menu_item_add_to_favorite);
        assertEquals("Webinar added to favorites.", ShadowToast.getTextOfLatestToast());

        BTFavoritesFragment favourites = tab(a, 3, BTFavoritesFragment.class);
        // Kept so that the empty-list messages below are read from the same tab view after each
        // removal.
        View tab = favourites.getView();
        menu(card(list(favourites, R.id.feeds_list), VIDEO), R.id.menu_item_remove_from_favorite);
        // Removing the webinar deletes its stored row, so looking up communication 5101 returns
        // null.
        assertNull(DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.GetCommunicationsByCommunicationID(5101)));
        assertEquals(a.getString(R.string.null_favorite_msg), ((TextView) tab.findViewById(R.id.txtMessage)).getText().toString());

        tab.findViewById(R.id.tab_channels).performClick();
        // The channel card is found by its title view, not by the next-webinar line.
        View channel = card(list(favourites, R.id.channel_list), R.id.channel_title, CHANNEL);
        assertEquals("Next : Modern Data Governance", ((TextView) channel.findViewById(R.id.txtTitle)).getText().toString());
        menu(channel, R.id.menu_item_remove_from_favorite);
        // Removing the channel deletes stored channel 1002, and the channels list then shows its
        // own empty message.
        assertNull(DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.GetChannelByID(1002)));
        assertEquals(a.getString(R.string.null_channel_msg), ((TextView) tab.findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void storedChannelIsRefreshedWhenDue() {
        signIn();
        network(true);
        favouriteChannel();
        // Stamping the last update as now means the refresh is not due when the tab first opens,
        // even though the server's data has moved on.
        SharedPreferencesUtil.setLastDBUpdate(System.currentTimeMillis());
        server.setClockOffset(Duration.ofDays(2));   // its next webinar has taken place since
        BTNavigationActivity a = launch().get();
        BTFavoritesFragment favourites = tab(a, 3, BTFavoritesFragment.class);
        favourites.getView().findViewById(R.id.tab_channels).performClick();
        // The same RecyclerView is reused after the second tab click, so the card lookups see it
        // rebind in place.
        RecyclerView channels = list(favourites, R.id.channel_list);
        card(channels, R.id.txtTitle, "Next : Modern Data Governance");   // refreshed within the hour: not due

        // Two hours in the past is old enough for the refresh to be due, while the first check
        // showed that the current time is not.
        long due = System.currentTimeMillis() - Duration.ofHours(2).toMillis();
        SharedPreferencesUtil.setLastDBUpdate(due);
        // Selecting the channels tab again is what triggers the check, this time against the older
        // stamp.
        favourites.getView().findViewById(R.id.tab_channels).performClick();
        card(channels, R.id.txtTitle, "Next : Real-time Analytics at Scale");
        Channel stored = (Channel) DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.GetChannelByID(1002));
        // The stored channel now leads with webcast 5205, the one the server reports next after
        // its two-day offset.
        assertEquals(5205, stored.getFeaturedWebcasts().get(0).getId());
        // A completed refresh writes a new stamp later than the one set above.
        assertTrue(SharedPreferencesUtil.getLastDBUpdate() > due);
    }

    @Test
    public void storedWebinarTakesTheServersStatusWhenDue() {
        signIn();
        network(true);
        BTNavigationActivity a = launch().get();
        String upcoming = "Identity Threat Detection in Practice";
        // The upcoming webinar is added from the knowledge list by its title, so it is stored with
        // its Upcoming status.
        menu(card(list(fragment(a, BTKnowledgeFragment.class), R.id.feeds_list), upcoming), R.id.menu_item_add_to_favorite);
        BTFavoritesFragment favourites = tab(a, 3, BTFavoritesFragment.class);
        RecyclerView webinars = list(favourites, R.id.feeds_list);
        card(webinars, R.id.status_header_text, "Upcoming");

        server.setClockOffset(Duration.ofDays(3));   // it has taken place since
        favourites.getView().findViewById(R.id.tab_channels).performClick();   // the update is due: none has run
        favourites.getView().findViewById(R.id.tab_webinars).performClick();
        // After the tab round trip the card sits under the Recorded header and is still listed, so
        // the status changed rather than the webinar being dropped.
        card(webinars, R.id.status_header_text, "Recorded");
        card(webinars, upcoming);
        // The stored row for 5104 has taken the server's lowercase status string.
        assertEquals("recorded", ((BTCommunication) DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.GetCommunicationsByCommunicationID(5104))).getStatus());
    }

    /** Marks the channel a favourite with the heart of its details screen. */
    private static void favouriteChannel() {
        // The channel id is passed as a string extra, and setup takes the activity through create,
        // start and resume.
        ChannelDetails details = Robolectric.buildActivity(ChannelDetails.class,
                new Intent(app(), ChannelDetails.class).putExtra("CHANNEL_ID", "1002")).setup().get();
        // The title arrives asynchronously from the server, so the heart is tapped only once the
        // details are shown.
        AppTest.waitFor("channel details", () -> CHANNEL.contentEquals(((TextView) details.findViewById(R.id.channel_title)).getText()));
        details.findViewById(R.id.fav_channel).performClick();
        assertEquals("Channel added to favorites.", ShadowToast.getTextOfLatestToast());
    }
}
