package com.meltelin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltelin.Activities.BTNavigationActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * README's start command: with the local server up, starts the app from its launcher under Robolectric and prints
 * what the screen shows: the tab, then the texts of the visible views (the tab's own toolbar title among them).
 * -Dstart.signedIn=true signs the seeded user in first.
 */
@Config(qualifiers = "h1000dp")
public class AppStart extends AppTest {

    @Test
    public void start() {
        // Boolean.getBoolean reads the system property; it is false when the property is missing.
        if (Boolean.getBoolean("start.signedIn")) {
            signIn();
        }
        BTNavigationActivity activity = launch().get();
        waitFor("the screen to settle", () -> true);
        try {
            // Gives background requests time to finish; the waits around it deliver their results
            // on the main looper.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor("the screen to settle", () -> true);

        int tab = activity.getViewPager().getCurrentItem();
        System.out.println("== " + activity.getClass().getSimpleName() + ", tab " + tab + ": "
                + activity.getBottomTabLayout().getMenu().getItem(tab).getTitle());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the fragment the user sees: other pager pages are attached but not
            // user-visible.
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                print(fragment.getView(), "  ");
            }
        }
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
