/*
 * Checks two start-up paths. With a signed-in user, the navigation activity opens on tab 0 of
 * five, and selecting each tab moves the pager to that index and shows the matching fragment. An
 * uncaught exception on another thread is written to "HelpStack.trace" in the files directory. At
 * the next SplashScreen start, once an activity is registered for ACTION_SEND with text/plain, the
 * report is offered as an e-mail with the trace in its text, and the file is deleted.
 */
package com.meltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Activities.SplashScreen;
import com.meltelin.fragments.BTFavoritesFragment;
import com.meltelin.fragments.BTGlobalSearchFragment;
import com.meltelin.fragments.BTKnowledgeFragment;
import com.meltelin.fragments.DownloadsFragment;
import com.meltelin.fragments.SettingsFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void appStartsOnHomeWithFiveTabs() {
        // Signing in before launch makes the start land on index 0, not on Search.
        signIn();
        BTNavigationActivity activity = launch().get();

        BottomNavigationView tabs = activity.getBottomTabLayout();
        ViewPager pager = activity.getViewPager();
        Menu menu = tabs.getMenu();
        assertEquals(5, menu.size());
        assertEquals(0, pager.getCurrentItem());

        // Listed in menu order, so expected[i] is the fragment for menu item i.
        Class<?>[] expected = {BTKnowledgeFragment.class, BTGlobalSearchFragment.class, DownloadsFragment.class,
                BTFavoritesFragment.class, SettingsFragment.class};
        for (int i = 0; i < 5; i++) {
            // Selects the tab as a tap would; the pager must follow to the same index.
            tabs.setSelectedItemId(menu.getItem(i).getItemId());
            waitFor("tab " + i, () -> true);
            assertEquals(i, pager.getCurrentItem());
            // A ViewPager keeps neighbouring pages attached and visible, so only the user-visible
            // hint picks out the current page.
            Fragment shown = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.isVisible() && f.getUserVisibleHint()).findFirst().orElse(null);
            assertTrue("tab " + i + " shows " + shown, expected[i].isInstance(shown));
            assertTrue(menu.getItem(i).isChecked());
        }
    }

    @Test
    public void uncaughtExceptionIsSavedAndOfferedByEmailAtTheNextStart() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The exception escapes the thread and goes to the default uncaught-exception handler on
        // that thread; join makes sure it has run before the file is read.
        Thread crash = new Thread(() -> { throw new IllegalStateException("crash for the report"); });
        crash.start();
        crash.join();
        waitFor("the offer on the spot", () -> true);   // no e-mail app yet: the report stays
        File report = new File(splash.getFilesDir(), "HelpStack.trace");
        assertTrue(new String(Files.readAllBytes(report.toPath())).contains("IllegalStateException: crash for the report"));

        // Registering this component with an ACTION_SEND filter for text/plain lets the package
        // manager resolve the e-mail intent at the next start.
        ComponentName mail = new ComponentName("mail.example", "mail.example.Compose");   // an e-mail app is installed
        shadowOf(splash.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        sends.addDataType("text/plain");
        shadowOf(splash.getPackageManager()).addIntentFilterForActivity(mail, sends);
        // A second SplashScreen stands for the next app start.
        Activity next = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent offered = RemindersTest.next(next, Intent.ACTION_SEND);
        assertEquals(next.getString(R.string.app_name) + " - Exception Report", offered.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(offered.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: crash for the report"));
        // Offering the report also deletes its file.
        assertFalse(report.exists());
    }
}
