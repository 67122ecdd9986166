/*
 * Hosts a single survey fragment and hands its answer back to whoever launched it. A caller starts
 * it through loadNoAnimation, which packs the communication, channel id, communication id and
 * Wi-Fi download flag into the launch intent under private keys. onCreation unpacks those extras
 * into a SurveyFragment. When the fragment reports through surveyResponse, the same values plus
 * the result text go back under the public ARG_ keys with RESULT_OK, and the activity finishes. It
 * also keeps the screen in portrait and hides the soft keyboard on touches away from a focused
 * text field.
 */
package com.meltelin.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.fragments.SurveyFragment;
import com.meltelin.fragments.SurveyFragmentListener;
import com.meltelin.fragments.requests.MelteLinRequestFragment;
import com.meltelin.fragments.requests.MelteLinRequestListener;
import com.meltelin.fragments.requests.SetSurveyRequestListener;
import com.meltelin.http.model.ViewCommunicationResponse;

public class SurveyActivity extends BaseActivity implements SurveyFragmentListener,MelteLinRequestListener,SetSurveyRequestListener {

    /**
     * Public keys for reading the result intent built in surveyResponse; ARG_DOWNLOAD is also used
     * on the launch intent, so the Wi-Fi flag travels in and out under the same key.
     */
    public static final String ARG_DOWNLOAD="ARG_DOWNLOAD";
    public static final String ARG_RESULT="ARG_RESULT";
    public static final String ARG_RESP_TEXT="ARG_RESP_TEXT";
    public static final String ARG_CHANNEL_ID="ARG_CHANNEL_ID";
    public static final String ARG_COM_ID="ARG_COM_ID";
    /**
     * Private keys used only on the launch intent, written by loadNoAnimation and read back in
     * onCreation.
     */
    private static final String ARG_CHANNEL="ARG_CHANNEL";
    private static final String ARG_COMMUNICATION="ARG_COMMUNICATION";
    private static final String TAG_SURVEY= "TAG_SURVEY";
    private static final String ARG_RESP="ARG_RESP";

    /**
     * The result arrives in the caller's onActivityResult with the requestCode passed here, and
     * FLAG_ACTIVITY_NO_ANIMATION suppresses the opening transition.
     */
    public static void loadNoAnimation(int requestCode,Activity context,ViewCommunicationResponse communicationInfo,int channelId,int communicationId,boolean downloadOnWifi){

        Intent intent=new Intent(context,SurveyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra(ARG_RESP,communicationInfo);
        intent.putExtra(ARG_CHANNEL, channelId);
        intent.putExtra(ARG_COMMUNICATION, communicationId);
        intent.putExtra(ARG_DOWNLOAD,downloadOnWifi);

        context.startActivityForResult(intent,requestCode);

    }


    @Override
    protected void onCreation(Bundle savedInstanceState, boolean activityWasStopped) {
        try {
            super.onCreation(savedInstanceState, activityWasStopped);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Fragment creation and screen reporting run only when activityWasStopped is false;
            // missing channel or communication ids default to -1 and a missing download flag to
            // false.
            if (!activityWasStopped) {
                SurveyFragment fragment = SurveyFragment.load((ViewCommunicationResponse) getIntent().getParcelableExtra(ARG_RESP), getIntent().getIntExtra(ARG_CHANNEL, -1), getIntent().getIntExtra(ARG_COMMUNICATION, -1), getIntent().getBooleanExtra(ARG_DOWNLOAD, false));
                replaceFragment(fragment, TAG_SURVEY, false);

                Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_SURVEY));
                Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_SURVEY));
            }
        }catch (Exception e){

            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreation", e, this);
        }

    }


    @Override
    protected boolean handleEmtypStack() {
        return false;
    }
    /**
     * Result keys differ from the launch keys: the communication comes back as ARG_RESULT, and the
     * ids come back as ARG_CHANNEL_ID and ARG_COM_ID.
     */
    @Override
    public void surveyResponse(ViewCommunicationResponse communicationInfo,String resultText, boolean downloadOnWifi,int channelId,int communicationId) {
        try {

            Intent i = new Intent();
            i.putExtra(ARG_RESULT, communicationInfo);
            i.putExtra(ARG_RESP_TEXT, resultText);
            i.putExtra(ARG_DOWNLOAD, downloadOnWifi);
            i.putExtra(ARG_CHANNEL_ID, channelId);
            i.putExtra(ARG_COM_ID, communicationId);

            // setResult has to be called before finish for the caller to receive these extras.
            setResult(RESULT_OK, i);
            finish();
        }catch (Exception e){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::surveyResponse", e, this);
        }
    }

    @Override
    public void surverError(Object error) {
        DiagnosisManager.ReportError(getClass().getSimpleName() + "::surverError-"+error.toString(), null, this);

    }




    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Portrait is requested again on every configuration change, so the survey stays
            // upright whatever triggered the change.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName()+"::onConfigurationChanged",e,this);
        }
    }


    /**
     * Hide the keyboard when the touch is outside the focused text field
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            View view = getCurrentFocus();
            // The keyboard is hidden when something other than an EditText holds focus, or when
            // the touch lands outside the focused EditText. The event is passed on to super
            // afterwards in every case, so the touch still reaches its target.
            if (view != null && (!(view instanceof EditText) || !isTouchInsideView(event, view))) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch (Exception e){
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName()+"::dispatchTouchEvent",e,this);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Check whether the touch is inside the view
     */
    private boolean isTouchInsideView(MotionEvent event, View rootView) {
        // Compares raw screen coordinates with the view's on-screen bounds using strict
        // inequalities, so touches on the edge count as outside; a view at (100, 200) sized 50x40
        // contains (120, 220) but not (100, 220) or (150, 220).
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);

        if (event.getRawX() > location[0] && event.getRawY() > location[1]
                && event.getRawX() < (location[0] + rootView.getWidth())
                && event.getRawY() < (location[1] + rootView.getHeight())) {
            return true;
        }
        return false;
    }

    @Override
    public void notLoggedUser(MelteLinRequestFragment fragment) {

    }

    @Override
    public void accountNotEnabled(MelteLinRequestFragment fragment, String message, String logoutToken) {

    }


}
