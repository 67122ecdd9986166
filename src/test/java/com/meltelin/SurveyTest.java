/*
 * Tests "save your seat" on the details screen of a webinar. Webinar 5104 opens SurveyActivity.
 * There, sending with a required item empty shows a dialog and sends nothing, while a filled
 * survey saves the answers and the seat. The survey's result is then handed back to the details
 * screen, which shows the success toast and the add-to-calendar button. Webinar 5204 saves the
 * seat at once, with no survey. A survey the server refuses leaves the survey open and saves no
 * seat. The input helper reads widgets by their position in the survey's item list.
 */
package com.meltelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.SurveyActivity;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Save your seat, the pre-registration survey and its result on the details screen. */
@Config(qualifiers = "h1000dp")
public class SurveyTest extends AppTest {

    /** The input view of the survey's nth item. */
    static View input(Activity survey, int item) {
        // Walks list_ll to its nth row, then that row's form_item_input group, then the group's
        // first child. The tests cast item 1 to EditText and item 2 to Spinner, so they rely on
        // that item order.
        return ((ViewGroup) ((ViewGroup) survey.findViewById(R.id.list_ll)).getChildAt(item).findViewById(R.id.form_item_input)).getChildAt(0);
    }

    @Test
    public void saveYourSeatAsksTheSurvey_emptyRequiredItemIsRefused_sentSurveySavesTheSeat() throws Exception {
        signIn();
        BTFeedDetailsActivity details = PlaybackTest.details(this, 1001, 5104);
        details.findViewById(R.id.save_your_seat_button).performClick();
        Intent started = PlaybackTest.started(details, SurveyActivity.class);
        // Robolectric only records the intent the details screen started, so the survey is built
        // from that intent by hand.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, started).setup().get();

        assertTrue(PlaybackTest.text(survey, "Survey") != null && PlaybackTest.text(survey, "Company *") != null);
        assertTrue(PlaybackTest.text(survey, "Tell us a little about yourself before the session.") != null);
        assertTrue(PlaybackTest.text(survey, "Send me the slides after the session") != null);
        // Company is still empty, so the send stops at the empty-fields dialog: the survey stays
        // open and the server has no answers for 5104.
        survey.findViewById(R.id.btnSend).performClick();
        assertEquals(survey.getString(R.string.empthy_fields), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        waitFor("no request", () -> true);
        assertFalse(survey.isFinishing());
        assertNull(server.surveyAnswers(EMAIL, 5104));

        ((EditText) input(survey, 1)).setText("Acme");
        ((Spinner) input(survey, 2)).setSelection(2);
        // With "Acme" typed and spinner index 2 chosen, the answers below hold "Acme" under "2"
        // and "Manager" under "3"; the untouched items still appear, "4" as an empty string and
        // "5" as "false".
        survey.findViewById(R.id.btnSend).performClick();
        waitFor("the survey's result", survey::isFinishing);
        assertEquals(Map.of("2", "Acme", "3", "Manager", "4", "", "5", "false"), server.surveyAnswers(EMAIL, 5104));
        // Sending the survey also saves the seat for 5104.
        assertEquals(Set.of(5104), server.seats(EMAIL));

        // Robolectric does not pass results between activities, so the survey's result code and
        // intent are handed to the details screen here.
        shadowOf(details).receiveResult(started, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
        waitFor("the seat message", () -> details.getString(R.string.default_book_my_seat_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(details.isSeatSaved());
        waitFor("add to calendar", () -> details.findViewById(R.id.add_to_calender_button).isShown());
    }

    @Test
    public void upcomingWebinarWithoutSurveySavesTheSeatAtOnce() throws Exception {
        signIn();
        // Here the click saves the seat directly, and no SurveyActivity is started first.
        BTFeedDetailsActivity details = PlaybackTest.details(this, 1002, 5204);
        details.findViewById(R.id.save_your_seat_button).performClick();
        waitFor("the seat message", () -> details.getString(R.string.default_book_my_seat_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Set.of(5204), server.seats(EMAIL));
        // The play button is GONE on this webinar.
        assertEquals(View.GONE, details.findViewById(R.id.play_communication).getVisibility());
    }

    @Test
    public void surveyRefusedByTheServerKeepsTheSurveyOpen() throws Exception {
        signIn();
        BTFeedDetailsActivity details = PlaybackTest.details(this, 1001, 5104);
        details.findViewById(R.id.save_your_seat_button).performClick();
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, PlaybackTest.started(details, SurveyActivity.class)).setup().get();
        ((EditText) input(survey, 1)).setText("Acme");
        ((Spinner) input(survey, 2)).setSelection(1);

        server.reset();   // the session has ended: the survey is answered 401 NotAuthenticated
        survey.findViewById(R.id.btnSend).performClick();
        // The request is taken as ended once the survey's fragment manager holds exactly one
        // fragment.
        waitFor("the request to end", () -> survey.getSupportFragmentManager().getFragments().size() == 1);
        assertFalse(survey.isFinishing());
        // A refused survey saves no seat.
        assertTrue(server.seats(EMAIL).isEmpty());
    }
}
