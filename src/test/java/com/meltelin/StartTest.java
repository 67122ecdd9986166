package com.meltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.fragments.BTFavoritesFragment;
import com.meltelin.fragments.BTGlobalSearchFragment;
import com.meltelin.fragments.BTKnowledgeFragment;
import com.meltelin.fragments.DownloadsFragment;
import com.meltelin.fragments.SettingsFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void appStartsOnHomeWithFiveTabs() {
        signIn();
        BTNavigationActivity activity = launch().get();

        BottomNavigationView tabs = activity.getBottomTabLayout();
        ViewPager pager = activity.getViewPager();
        Menu menu = tabs.getMenu();
        assertEquals(5, menu.size());
        assertEquals(0, pager.getCurrentItem());

        Class<?>[] expected = {BTKnowledgeFragment.class, BTGlobalSearchFragment.class, DownloadsFragment.class,
                BTFavoritesFragment.class, SettingsFragment.class};
        for (int i = 0; i < 5; i++) {
            tabs.setSelectedItemId(menu.getItem(i).getItemId());
            waitFor("tab " + i, () -> true);
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.isVisible() && f.getUserVisibleHint()).findFirst().orElse(null);
            assertTrue("tab " + i + " shows " + shown, expected[i].isInstance(shown));
            assertTrue(menu.getItem(i).isChecked());
        }
    }
}
