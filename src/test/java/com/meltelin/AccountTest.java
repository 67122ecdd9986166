/*
 * Drives the account flows end to end against the local server: each test taps through real
 * screens, and next() picks up the activity that the tapped screen started and builds it from the
 * started intent, so the chain runs as on a device. Asynchronous steps are awaited by polling
 * through waitFor, which keeps the main looper turning while request threads and the server
 * answer. Results are checked on every side a flow touches: the stored token, UserSession, the
 * server's sessions and accounts, the local database and the texts shown on the tabs.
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
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Activities.LoginScreen;
import com.meltelin.Activities.RegistrationActivity;
import com.meltelin.adapters.NavigationFragmentsAdapter;
import com.meltelin.custom.UserSession;
import com.meltelin.db.impl.VideoSeekTimeRequest;
import com.meltelin.db.model.VideoSeekInfo;
import com.meltelin.http.model.UserDetails;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in, resume a stored session, register, log out, through the screens as the app joins them. */
public class AccountTest extends AppTest {

    private static View tabView(BTNavigationActivity tabs, int tab, int id) {
        tabs.getViewPager().setCurrentItem(tab);
        // A condition that is already true skips the loop and only idles the main looper once,
        // which lets the pager's pending work run before the tab's fragment view is looked up.
        waitFor("tab " + tab, () -> true);
        return ((NavigationFragmentsAdapter) tabs.getViewPager().getAdapter()).getItem(tab).getView().findViewById(id);
    }

    /** The next activity started (permission requests skipped), built as Android would. */
    private static <T extends Activity> T next(Class<T> type) {
        // A one-element array, because the lambda cannot assign a local; it keeps the intent found
        // across polls.
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent intent;
            while (started[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component, such as permission requests, are dropped and the
                // loop drains on; the first explicit intent ends it.
                started[0] = intent.getComponent() != null ? intent : null;
            }
            return started[0] != null;
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup() runs the activity's lifecycle up to resumed, with the started intent as its
        // launch intent.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** LoginScreen as the Favourites tab's log-in prompt opens it. */
    private LoginScreen openLogin() {
        BTNavigationActivity tabs = launch().get();
        tabView(tabs, 3, R.id.login_toolbar_button).performClick();
        return next(LoginScreen.class);
    }

    private static void logIn(LoginScreen login, String email, String password) {
        ((TextView) login.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.txtPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    private static AlertDialog waitForDialog(String message) {
        // Matches the newest showing alert dialog by its exact message, so an older dialog or one
        // not yet shown keeps the wait going.
        waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void logInFromTabPromptKeepsSessionAndUser() {
        LoginScreen login = openLogin();
        logIn(login, EMAIL, PASSWORD);
        BTNavigationActivity tabs = next(BTNavigationActivity.class);
        String token = SharedPreferencesUtil.getUserToken();
        assertEquals(EMAIL, server.sessionUser(token));
        assertEquals(EMAIL, UserSession.getTag(token));
        UserDetails user = UserSession.getExistingUser();
        assertEquals(EMAIL, user.getEmailAddress());
        assertFalse(user.getExternalIDv2().isEmpty());
        assertTrue(login.isFinishing());
        // Tab 4 holds the settings screen, which shows the first and last name joined by a space.
        assertEquals("Alice Smith", ((TextView) tabView(tabs, 4, R.id.settings_user_name)).getText().toString());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() {
        LoginScreen login = openLogin();
        logIn(login, "", PASSWORD);
        assertEquals("Please provide valid Email Address", ShadowToast.getTextOfLatestToast());
        logIn(login, EMAIL, "");
        assertEquals("Please provide valid Password", ShadowToast.getTextOfLatestToast());
        // Both empty-field attempts are refused before anything else happens: no fragment, such as
        // one added by RequestFragment.doRequest, was put in the manager.
        assertTrue(login.getSupportFragmentManager().getFragments().isEmpty());

        logIn(login, EMAIL, "wrong");
        waitForDialog(login.getString(R.string.login_failed_message));
        // A failed login stores no token and leaves the screen open for another try.
        assertNull(SharedPreferencesUtil.getUserToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logInAsAnotherUserAsksAndDeletesPreviousUsersData() {
        server.register("bob@example.com", "password2", "Bob", "Jones", "UTC");
        UserDetails alice = new UserDetails();
        alice.setEmailAddress(EMAIL);
        // Alice is stored as the previous user, with a seek position of 12500 for communication
        // 5101, so the switch to Bob has data to delete.
        UserSession.saveUser(alice);
        VideoSeekInfo seek = new VideoSeekInfo();
        seek.setCommunicationId(5101);
        seek.setVideo_seek_position("12500");
        DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.AddVideoSeekInfo(seek));

        LoginScreen login = openLogin();
        logIn(login, "bob@example.com", "password2");
        // Logging in as another user asks first; the positive button agrees to drop the previous
        // user's data.
        waitForDialog("By logging with new user, previous user will lose downloads and favorites data. Are you sure to proceed?")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(BTNavigationActivity.class);
        assertEquals("bob@example.com", UserSession.getExistingUser().getEmailAddress());
        // The seek table is empty after the switch, so the previous user's row was removed.
        assertTrue(((List<?>) DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.GetAllVideoSeekInfo())).isEmpty());
    }

    @Test
    public void openingTheAppWithStoredTokenFetchesExternalIdAndProfile() {
        signIn();
        server.register("bob@example.com", "password2", "Bob", "Jones", "UTC");
        server.login("bob@example.com", "password2");   // the server's latest session is another user's
        // With a stored token, launch() goes through LoginScreen, which fetches the missing user
        // details with that token; the checks below expect Alice, not the server's latest user,
        // Bob.
        BTNavigationActivity tabs = launch().get();
        UserDetails user = UserSession.getExistingUser();
        assertEquals(EMAIL, user.getEmailAddress());
        assertEquals("Alice", user.getFirstName());
        assertEquals(server.externalId(EMAIL), user.getExternalIDv2());
        assertEquals(EMAIL, ((TextView) tabView(tabs, 4, R.id.settings_user_email)).getText().toString());
    }

    /**
     * Fills the form with a fixed name and password and submits; callers wait on the dialog that
     * follows, since the answer arrives asynchronously.
     */
    private RegistrationActivity register(String email) {
        LoginScreen login = openLogin();
        login.findViewById(R.id.join).performClick();
        RegistrationActivity registration = next(RegistrationActivity.class);
        ((TextView) registration.findViewById(R.id.first_name)).setText("Carol");
        ((TextView) registration.findViewById(R.id.last_name)).setText("White");
        ((TextView) registration.findViewById(R.id.email)).setText(email);
        ((TextView) registration.findViewById(R.id.password)).setText("secret1");
        registration.findViewById(R.id.joinBT).performClick();
        return registration;
    }

    @Test
    public void registerFromLoginScreen() {
        RegistrationActivity registration = register("carol@example.com");
        Spanned terms = (Spanned) ((TextView) registration.findViewById(R.id.privacy_policy_text)).getText();
        List<String> links = new ArrayList<>();
        // Collects the text under each clickable span in order, so the check covers both the link
        // texts and their order.
        for (ClickableSpan link : terms.getSpans(0, terms.length(), ClickableSpan.class)) {
            links.add(terms.subSequence(terms.getSpanStart(link), terms.getSpanEnd(link)).toString());
        }
        assertEquals(List.of("User agreement", "Privacy policy"), links);
        // The neutral button closes the success dialog and leads on to the tabs.
        waitForDialog("Registration Successful.").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        next(BTNavigationActivity.class);
        // A session from a fresh login shows the account exists on the server with the typed
        // password.
        assertNotNull(server.login("carol@example.com", "secret1"));
    }

    @Test
    public void registerShowsUserExistsAndRetriesWithOfferedTimeZone() {
        register(EMAIL);
        // EMAIL is the seeded user, so the server refuses it.
        waitForDialog("User already exists");

        TimeZone zone = TimeZone.getDefault();
        // 3_600_000 ms is an offset of exactly one hour, for which the registration is expected to
        // succeed.
        TimeZone.setDefault(new SimpleTimeZone(3_600_000, "Test/PlusOne"));
        try {
            register("dave@example.com");
            waitForDialog("Registration Successful.");
            TimeZone.setDefault(new SimpleTimeZone(20_700_000, "Test/PlusFiveFortyFive"));   // no offered zone has its rules
            // 20_700_000 ms is an offset of 5 h 45 min, for which the registration is expected to
            // fail.
            register("erin@example.com");
            waitForDialog("Registration failed.Try again.");
        } finally {
            // The default time zone is JVM-wide, so it is restored even when an assertion fails,
            // keeping it from leaking into later tests.
            TimeZone.setDefault(zone);
        }
        // The server refuses a second registration of dave, showing the earlier successful attempt
        // reached it.
        assertFalse(server.register("dave@example.com", "x", "x", "x", "UTC"));
    }

    @Test
    public void logOutFromSettings() {
        signIn();
        BTNavigationActivity tabs = launch().get();
        String token = SharedPreferencesUtil.getUserToken();
        tabView(tabs, 4, R.id.settings_logout_button).performClick();
        // Logout runs in the background, so the test waits for the token to be cleared before
        // checking the server.
        waitFor("the token to go", () -> SharedPreferencesUtil.getUserToken() == null);
        // The server has ended the old session too, not only the app.
        assertNull(server.sessionUser(token));
        assertEquals(View.VISIBLE, tabView(tabs, 4, R.id.settings_login_button).getVisibility());
        TextView favourites = (TextView) tabView(tabs, 3, R.id.logInSignUpTextView);
        assertEquals(View.VISIBLE, favourites.getVisibility());
        // Logged out, the Favourites tab shows the public message string.
        assertEquals(tabs.getString(R.string.favorites_public_msg), favourites.getText().toString());
    }
}
