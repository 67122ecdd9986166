/*
 * Tests the Search tab by typing into its search box and reading the rows the results list binds.
 * openSearch must run first in each test, because search, waitIdle and title all read the screen
 * and list fields it sets. A search counts as finished once the search box is enabled again. The
 * tests cover paging on scroll, the campaign extras of an opened result, a record with an empty
 * field, a blank query, a query with no hits, and a failed search retried from its error message.
 */
package com.meltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.fragments.BTGlobalSearchFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Search tab, which a logged-out start opens on. */
public class SearchTest extends AppTest {

    /**
     * Null until openSearch runs.
     */
    private BTNavigationActivity activity;
    private View screen;
    private RecyclerView list;

    private void openSearch() {
        activity = launch().get();
        // Checking index 1 first makes a start on another tab fail here, not later at a missing
        // view.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        // The fragment is found by type among the attached fragments; get() throws
        // NoSuchElementException if none is attached.
        screen = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BTGlobalSearchFragment).findFirst().get().getView();
        list = screen.findViewById(R.id.searched_webcast_list);
    }

    private void search(String words) {
        EditText text = screen.findViewById(R.id.search_text);
        text.setText(words);
        // Setting the text alone starts nothing; the IME_ACTION_SEARCH editor action starts the
        // search, as the keyboard's search key would.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void waitIdle() {
        // Returns as soon as the box is enabled, so it only waits while a search keeps the box
        // disabled.
        waitFor("the search to finish", () -> screen.findViewById(R.id.search_text).isEnabled());
    }

    /** Title of the row at position, scrolled into view. */
    private String title(int position) {
        // RecyclerView binds only rows it has laid out, and a scroll takes effect at the next
        // layout pass, so the holder stays null until the wait sees it.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void searchListsWebinarsByTitleAndPagesOnScroll() {
        // Adds 25 records with ids 6000 to 6024 and titles "Office Hours 0" to "Office Hours 24";
        // 6000 + 24 = 6024 is the id checked after the click below.
        for (int i = 0; i < 25; i++) {
            server.add("webinar|" + (6000 + i) + "|1002|-100|30|video|Office Hours " + i + "|Host|Questions.|kafka|0|0|");
        }
        openSearch();
        search("Kafka");
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21);
        assertEquals("Streaming Pipelines with Kafka", title(0));

        // Scrolling to index 20, the last of the 21 items counted above, makes the list fetch
        // more, and the count rises to 27.
        list.scrollToPosition(20);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 27);
        assertEquals("Office Hours 24", title(25));

        // Position 25 is zero-based, while the term below reads "search-result-26", one higher.
        list.findViewHolderForAdapterPosition(25).itemView.performClick();
        // Robolectric records the started intent instead of launching it, so the opened
        // communication is read from its "Communication" extra.
        BTCommunication opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("Communication");
        assertEquals("6024", opened.getCommID());
        assertEquals("webcasts-search-results-feed", opened.getUtmCampaign());
        assertEquals("Kafka", opened.getUtmContent());
        assertEquals("search-result-26", opened.getUtmTerm());
    }

    @Test
    public void webinarWithNoPresenterIsListed() {
        // The field that holds "Host" in the paging test is empty here.
        server.add("webinar|6100|1002|-100|30|video|Kafka Solo||Questions.|kafka|0|0|");
        openSearch();
        search("Solo");
        waitFor("the result", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("Kafka Solo", title(0));
    }

    @Test
    public void blankQueryNoHitsAndUnavailableSearch() {
        openSearch();
        // A whitespace-only query counts as blank: only the toast appears, the progress stays GONE
        // and the box stays enabled, so no waitIdle is needed.
        search("   ");
        assertEquals("Please provide search parameter", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.search_progress).getVisibility());
        assertTrue(screen.findViewById(R.id.search_text).isEnabled());

        search("zzzz");
        waitIdle();
        assertTrue(screen.findViewById(R.id.webcast_error).isShown());

        // The search below fails; the retry after the click gets results, as the later wait shows.
        server.failSearches(1);
        search("kubernetes");
        waitIdle();
        TextView error = screen.findViewById(R.id.error_msg);
        assertTrue(error.isShown());
        assertEquals("Server under maintenance, please try again later. Downloaded content is available for viewing.", error.getText().toString());

        // Clicking the message repeats the "kubernetes" search, whose first row is checked below.
        error.performClick();
        waitFor("the retried search", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertFalse(error.isShown());
        assertEquals("Live: Securing Kubernetes Clusters", title(0));
    }
}
