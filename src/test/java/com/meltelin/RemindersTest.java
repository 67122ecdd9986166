/*
 * Robolectric tests that drive the app from outside: shared links, the reminder bell, and the
 * add-to-calendar actions. openLink checks that the manifest routes a browsable link to the
 * deep-link handler, then follows the chain of started activities to the details screen through
 * details and next. Assertions read state that the tests share: the server from AppTest, the
 * shadow AlarmManager, the alarm rows counted by rows, and posted notifications. Bell and calendar
 * actions need signIn first, and bellNeedsSignInAndRemindersOn shows what happens without it.
 */
package com.meltelin;

import static com.meltelin.DownloadsTest.card;
import static com.meltelin.DownloadsTest.fragment;
import static com.meltelin.DownloadsTest.list;
import static com.meltelin.DownloadsTest.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Activities.DeepLinkHandlerActivity;
import com.meltelin.db.impl.AlarmInfoTableRequest;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.fragments.BTKnowledgeFragment;
import com.meltelin.fragments.CommunicationDetailsFragment;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reminders, add to calendar and shared links. */
public class RemindersTest extends AppTest {

    /** Opens a shared link as Android does: the handler, the navigation screen it starts, the details screen that opens. */
    private BTFeedDetailsActivity openLink(String path) {
        // The browsable category makes resolution match the handler's browsable intent filter, as
        // a link tapped in a browser would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + path)).addCategory(Intent.CATEGORY_BROWSABLE);
        // If the manifest routed this link elsewhere, building the handler directly below would
        // test a path Android never takes.
        assertEquals(DeepLinkHandlerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class, link).setup().get();
        // The handler only forwards the link and finishes itself.
        assertTrue(handler.isFinishing());
        // The handler's first started intent goes to the navigation activity, which starts the
        // details screen.
        return details(Robolectric.buildActivity(BTNavigationActivity.class, shadowOf(handler).getNextStartedActivity()).setup().get());
    }

    /**
     * Builds the details screen from the intent that `from` started, then waits until the title
     * view can be found, so callers can read it at once.
     */
    private BTFeedDetailsActivity details(Activity from) {
        BTFeedDetailsActivity details = Robolectric.buildActivity(BTFeedDetailsActivity.class,
                next(from, BTFeedDetailsActivity.class.getName())).setup().get();
        waitFor("details", () -> details.findViewById(R.id.txtTitle) != null);
        return details;
    }

    /** The next activity started by `from` for this component class or action (others, such as the permission request, skipped). */
    static Intent next(Activity from, String what) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        // Each poll drains every queued intent and keeps the last match. Intents that don't match
        // are dropped, so a later call cannot find them.
        waitFor(what, () -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private static BTCommunication shown(Activity details) {
        // The details screen gets its communication as the "Communication" parcelable extra.
        return details.getIntent().getParcelableExtra("Communication");
    }

    private static int rows(int communication) {
        // Counts the alarm rows stored for one communication id: 2 after a bell click, 1 after one
        // alarm fires, 0 after cancelling.
        return ((List<?>) DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.GetAlarmInfoByCommunicationId(communication))).size();
    }

    @Test
    public void sharedLinkOpensWebinarDetails_pathWithoutIdsIsReported() throws Exception {
        // The last path segment is the communication id; the one before it is the other id in the
        // link.
        BTFeedDetailsActivity details = openLink("/webcast/1002/5204");
        assertEquals("5204", shown(details).getCommID());
        assertEquals("Modern Data Governance", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());

        // With only one id in the path, the handler starts nothing and records the failure in the
        // diagnosis report file.
        Activity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/webcast/1002"))).setup().get();
        assertTrue(handler.isFinishing());
        assertNull(shadowOf(handler).getNextStartedActivity());
        File report = new File(handler.getFilesDir(), "DiagnosisReport/melteLin_report.txt");
        assertTrue(new String(Files.readAllBytes(report.toPath())).contains("DeepLinkHandlerActivity"));
    }

    @Test
    public void bellSchedulesAndCancelsAlarms_firedReminderOpensWebinar() throws Exception {
        signIn();
        BTFeedDetailsActivity details = openLink("/webcast/1001/5104");
        View bell = details.findViewById(R.id.notification_alarm);
        // One click schedules two alarms and stores one row for each.
        bell.performClick();
        ShadowAlarmManager alarms = shadowOf(details.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(2, rows(5104));
        long start = shown(details).getDate().getTime();
        // Keeps the alarm due 15 minutes (900,000 ms) before the start time.
        ShadowAlarmManager.ScheduledAlarm live = alarms.getScheduledAlarms().stream()
                .filter(a -> a.getTriggerAtMs() == start - 15 * 60 * 1000).findFirst().orElseThrow();

        // Firing it removes its own row, so the count falls from 2 to 1 and the other alarm stays.
        live.operation.send();
        waitFor("reminder", () -> rows(5104) == 1);
        NotificationManager notifications = details.getSystemService(NotificationManager.class);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // The notification must be posted on a channel that exists.
        assertNotNull(notifications.getNotificationChannel(reminder.getChannelId()));
        assertEquals("Identity Threat Detection in Practice, is about to begin.", shadowOf(reminder).getContentText());
        // The tap PendingIntent must be immutable.
        assertTrue(shadowOf(reminder.contentIntent).isImmutable());
        Intent[] tap = shadowOf(reminder.contentIntent).getSavedIntents();
        // The last saved intent is the one a tap delivers; the navigation activity must pass it on
        // to the details screen for 5104.
        BTNavigationActivity home = Robolectric.buildActivity(BTNavigationActivity.class, tap[tap.length - 1]).setup().get();
        assertEquals("5104", shown(details(home)).getCommID());

        // A second click cancels both alarms and deletes both rows.
        bell.performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, rows(5104));
    }

    @Test
    public void bellSchedulesAndCancelsAlarmsForANineDigitWebinarId() {
        // Adds a webinar whose id has nine digits to the server, to run the same schedule and
        // cancel path with a large id.
        server.add("webinar|123456789|1001|2880|60|video|Cloud Cost Controls|Lena Park|Budgets and alerts for cloud spend.|cost|0|0|");
        signIn();
        View bell = openLink("/webcast/1001/123456789").findViewById(R.id.notification_alarm);
        ShadowAlarmManager alarms = shadowOf(bell.getContext().getSystemService(AlarmManager.class));
        bell.performClick();
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(2, rows(123456789));
        bell.performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, rows(123456789));
    }

    @Test
    public void bellNeedsSignInAndRemindersOn() {
        BTFeedDetailsActivity details = openLink("/webcast/1001/5104");
        View bell = details.findViewById(R.id.notification_alarm);
        // Before signIn, the bell only shows a login prompt.
        bell.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("you need to Login"));
        signIn();
        // With reminders switched off, the bell shows a dialog and schedules no alarm and stores
        // no row.
        SharedPreferencesUtil.setReminderNotifications(false);
        bell.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Reminder notifications are off"));
        assertEquals(0, shadowOf(details.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(0, rows(5104));
    }

    @Test
    public void addToCalendarCarriesServerEntry() {
        signIn();
        BTFeedDetailsActivity details = openLink("/webcast/1002/5204");
        // The add-to-calendar button becomes visible only after the seat is saved, so the test
        // waits for it.
        details.findViewById(R.id.save_your_seat_button).performClick();
        View add = details.findViewById(R.id.add_to_calender_button);
        waitFor("seat saved", () -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Intent event = next(details, Intent.ACTION_INSERT);
        // The insert intent targets the calendar events URI and carries the server's title and a
        // description that ends with the presenter.
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Modern Data Governance", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Catalogues, lineage and access policies without slowing teams down. Presenter: Hannah Schulz",
                event.getStringExtra(CalendarContract.Events.DESCRIPTION));
        long start = shown(details).getDate().getTime();
        assertEquals(start, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The end is 45 minutes after the start (2,700,000 ms).
        assertEquals(start + 45 * 60 * 1000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // The event location is the webinar's shared link.
        assertEquals(server.baseUrl() + "/webcast/1002/5204", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }

    @Test
    public void eachReminderNotificationOpensItsOwnWebinar() throws Exception {
        signIn();
        // Both screens are open before any bell click, and both use the same app-wide
        // AlarmManager.
        BTFeedDetailsActivity first = openLink("/webcast/1001/5104"), second = openLink("/webcast/1002/5204");
        ShadowAlarmManager alarms = shadowOf(first.getSystemService(AlarmManager.class));
        for (BTFeedDetailsActivity details : List.of(first, second)) {
            details.findViewById(R.id.notification_alarm).performClick();
            long start = shown(details).getDate().getTime();
            // Fires each webinar's 15-minute alarm right after scheduling it.
            alarms.getScheduledAlarms().stream().filter(a -> a.getTriggerAtMs() == start - 15 * 60 * 1000).findFirst().orElseThrow().operation.send();
        }
        // Each webinar keeps one row, the alarm that was not fired.
        waitFor("reminders", () -> rows(5104) == 1 && rows(5204) == 1);
        List<Notification> reminders = shadowOf(first.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, reminders.size());
        for (Notification reminder : reminders) {
            Intent[] tap = shadowOf(reminder.contentIntent).getSavedIntents();
            BTNavigationActivity home = Robolectric.buildActivity(BTNavigationActivity.class, tap[tap.length - 1]).setup().get();
            // The text tells which webinar each notification belongs to; a tap that opened the
            // other webinar would fail here.
            assertEquals(shadowOf(reminder).getContentText().toString().startsWith("Identity") ? "5104" : "5204", shown(details(home)).getCommID());
        }
    }

    @Test
    public void cardMenuAddsTheWebinarToTheCalendar() {
        String upcoming = "Identity Threat Detection in Practice";
        signIn();
        BTNavigationActivity home = launch().get();
        // Opens the card's overflow menu in the knowledge list and picks add to calendar.
        menu(card(list(fragment(home, BTKnowledgeFragment.class), R.id.feeds_list), upcoming), R.id.menu_item_add_to_calender);
        Intent event = next(home, Intent.ACTION_INSERT);
        assertEquals(upcoming, event.getStringExtra(CalendarContract.Events.TITLE));
        // The begin time must match webinar 5104's date, read by opening its link.
        assertEquals(shown(openLink("/webcast/1001/5104")).getDate().getTime(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        BTFeedDetailsActivity details = openLink("/webcast/1001/5101");
        // The related-webinar list shows upcoming items only after the upcoming tab is selected.
        details.findViewById(R.id.tab_upcoming).performClick();
        // The same menu action must also work from a card in the related-webinar list of the
        // details screen.
        menu(card(list(fragment(details, CommunicationDetailsFragment.class), R.id.feed_related_webinar_list), upcoming), R.id.menu_item_add_to_calender);
        assertEquals(upcoming, next(details, Intent.ACTION_INSERT).getStringExtra(CalendarContract.Events.TITLE));
    }
}
