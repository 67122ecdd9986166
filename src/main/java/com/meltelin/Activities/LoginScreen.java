/*
 * Login screen that either shows the credential form or restores a stored session, then drives a
 * chain of request fragments whose results come back to this activity's callbacks. With a stored
 * token, a missing external ID triggers ExternalIDRequestFragment, and missing name fields trigger
 * GetProfileRequestFragment; once the user details are complete the user goes through
 * UserSession.reisterUserWithIntercom and loadTabs opens BTNavigationActivity. A submitted form
 * sends LoginRequestFragment, and loginResponse compares loginUserEmail with the stored user,
 * asking before wiping local data when they differ. loginUserEmail is shared state, set from the
 * email field before the request and read when the response arrives.
 */
package com.meltelin.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.meltelin.Helper.AlarmManagerHelper;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.custom.UserSession;
import com.meltelin.db.impl.AlarmInfoTableRequest;
import com.meltelin.db.impl.BTChannelDBRequest;
import com.meltelin.db.impl.BTCommunicationDBRequest;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.SlidesTableRequests;
import com.meltelin.db.impl.VideoSeekTimeRequest;
import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Slide;
import com.meltelin.fragments.requests.MelteLinRequestFragment;
import com.meltelin.fragments.requests.MelteLinRequestListener;
import com.meltelin.fragments.requests.ExternalIDRequestFragment;
import com.meltelin.fragments.requests.ExternalIDRequestListener;
import com.meltelin.fragments.requests.GetProfileRequestFragment;
import com.meltelin.fragments.requests.GetProfileRequestListener;
import com.meltelin.fragments.requests.LoginRequestFragment;
import com.meltelin.fragments.requests.LoginRequestListener;
import com.meltelin.fragments.requests.SubscribedRequestListener;
import com.meltelin.http.model.ErrorResponse;
import com.meltelin.http.model.LoginResponse;
import com.meltelin.http.model.StatusErrorResponse;
import com.meltelin.http.model.SubscribedResponse;
import com.meltelin.http.model.UserDetails;
import com.meltelin.http.model.UserExternalIDResponse;
import com.meltelin.http.model.UserProfileResponse;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.activities.BaseRequestActivity;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.utils.IOUtil;
import com.midenex.utils.PlayServiceUtils;
import com.midenex.utils.SharedPreferencesUtil;

import java.util.List;

public class LoginScreen extends BaseRequestActivity implements MelteLinRequestListener, LoginRequestListener, SubscribedRequestListener, View.OnClickListener, ExternalIDRequestListener, GetProfileRequestListener {

    /**
     * Email typed for the pending login, written by isValidInput and onClick and read later by
     * isSameUser and saveUserAndRegisterWithIntercom; empty until a login is attempted.
     */
    private String loginUserEmail = "";

    @Override
    protected int getRequestLayoutRes() {
        return R.layout.progress;
    }

    /**
     * Opens the login screen from another activity with a fade-in and fade-out pair.
     */
    public static void load(Activity act) {
        Intent i = new Intent(act, LoginScreen.class);
        act.startActivity(i);
        act.overridePendingTransition(R.anim.main_fade_in, R.anim.splash_fade_out);

    }

    /**
     * Same as load but with no transition animation at all.
     */
    public static void loadNoAnimation(Activity act) {
        Intent i = new Intent(act, LoginScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        act.startActivity(i);
    }

    @Override
    protected void onCreation(Bundle savedInstance, boolean hasSavedInstance) {
        super.onCreation(savedInstance, hasSavedInstance);

        try {
            PlayServiceUtils.checkPlayServices(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.login_activity_v2);
            Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_LOG_IN));
            Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_LOG_IN));
            // A true user state forces the form even when a token is stored; loginResponse sets it
            // back to false after a successful login, so the next start restores the session
            // instead.
            if (!SharedPreferencesUtil.getUserState()) {
                // No token means nothing to restore; with a token the form is disabled while the
                // session is rebuilt in the background.
                if (SharedPreferencesUtil.getUserToken() == null) {
                    enableLoginScreen(true);
                } else {
                    enableLoginScreen(false);
                    // Without an external ID the user is not complete, so it is fetched first and
                    // the flow resumes in externalIDResponse.
                    if (getIntercomID() == null) {
                        RequestFragment.doRequest(getSupportFragmentManager(), ExternalIDRequestFragment.newInstance());
                    } else {
                        // Complete local details skip the profile request and go straight to the
                        // tabs.
                        if (userDetailsAvailable()) {
                            UserSession.reisterUserWithIntercom(UserSession.getExistingUser());
                            loadTabs();
                        } else {
                            getUserProfile();
                        }
                    }
                }
            } else {
                enableLoginScreen(true);
            }
            // Listeners are attached in every branch; enableLoginScreen never touches join or
            // lblForgot, so those stay usable while the form is disabled.
            findViewById(R.id.btnLogin).setOnClickListener(this);
            findViewById(R.id.join).setOnClickListener(this);
            findViewById(R.id.lblForgot).setOnClickListener(this);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onCreation", e, "Something went wrong.", getApplicationContext());
        }
    }

    /**
     * Returns the stored user's externalIDv2, or null when there is no user, the value is null or
     * empty, or reading it throws; an empty string "" therefore counts as missing.
     */
    private String getIntercomID() {
        UserDetails user = UserSession.getExistingUser();
        if (user == null) {
            return null;
        }
        try {
            String userIntercomID = UserSession.getExistingUser().getExternalIDv2();
            if (userIntercomID == null) {
                return null;
            }
            try {
                if (!TextUtils.isEmpty(userIntercomID)) {
                    return userIntercomID;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return userIntercomID;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Toggles the email field, password field and login button together; false is used while a
     * stored session is being restored.
     */
    private void enableLoginScreen(boolean b) {
        if (b) {
            findViewById(R.id.txtEmail).setEnabled(true);
            findViewById(R.id.txtPass).setEnabled(true);
            findViewById(R.id.btnLogin).setEnabled(true);
        } else {
            findViewById(R.id.txtEmail).setEnabled(false);
            findViewById(R.id.txtPass).setEnabled(false);
            findViewById(R.id.btnLogin).setEnabled(false);
        }

    }

    /**
     * Acts only when the response reports success and carries an external ID; any other response
     * leaves the screen as it is.
     */
    @Override
    public void loginResponse(final LoginResponse response) {
        try {
            if (response.isState() && response.getExternalID() != null) {
                // Clears the flag that forces the form, so the next onCreation restores this
                // session.
                SharedPreferencesUtil.setUserState(false);
                // A matching email keeps all local downloads and favorites and just refreshes the
                // stored user.
                if (isSameUser()) {
                    saveUserAndRegisterWithIntercom(response);
                    loadTabs();
                    DiagnosisManager.ReportError("Same user Logged in", null, DiagnosisManager.Action.no_prompt_only_log, "", "", LoginScreen.this);
                } else {
                    DiagnosisManager.ReportError("New user Logged in", null, DiagnosisManager.Action.no_prompt_only_log, "", "", LoginScreen.this);
                    // A different user replacing one with an email must confirm first; data is
                    // wiped only on Proceed, and Cancel leaves the form as it is.
                    if (UserSession.getExistingUser() != null && UserSession.getExistingUser().getEmailAddress() != null) {
                        Utility.showDialogWithOptions(this, "MelteLin", "By logging with new user, previous user will lose downloads and favorites data. Are you sure to proceed?", "Proceed", "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteUserData();
                                saveUserAndRegisterWithIntercom(response);
                                loadTabs();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    } else {
                        // No earlier user with an email means there is no local data to protect,
                        // so no prompt is shown.
                        saveUserAndRegisterWithIntercom(response);
                        loadTabs();
                    }
                }
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::loginResponse", e, LoginScreen.this);
        }
    }

    /**
     * Removes everything tied to the previous user: downloaded casts with their slide files, seek
     * positions, favorites, channels and scheduled alarms, and finally the stored user.
     */
    private void deleteUserData() {
        List<Cast> cast = (List<Cast>) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloads());
        for (Cast c : cast) {
            // Slide rows are read before they are deleted because their destinations are the only
            // paths to the files on disk; each cast's file is removed before its row for the same
            // reason.
            List<Slide> slide = (List<Slide>) DBUtilExecuter.executeDBRequest(new SlidesTableRequests.GetSlidesByCastID(c.getId()));
            for (Slide s : slide) {
                IOUtil.deleteFile(s.getDestination());
            }
            DBUtilExecuter.executeDBRequest(new SlidesTableRequests.DeleteSlidesByCastID(c.getId()));
            IOUtil.deleteFile(c.getDestination());
            DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.DeleteCast(c.getId()));
        }
        DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.RemoveAllVideoSeekInfo());
        DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.RemoveAllFavorites());
        DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.DeleteAllChannels());
        AlarmManagerHelper.cancelAllNotifications(this);
        DBUtilExecuter.executeDBRequest(new AlarmInfoTableRequest.RemoveAllAlarmInfo());
        UserSession.saveUser(null);
    }

    /**
     * Builds a fresh UserDetails from the login response plus loginUserEmail, replacing any stored
     * user entirely, and pairs the token already held in SharedPreferencesUtil with that email in
     * the session.
     */
    private void saveUserAndRegisterWithIntercom(LoginResponse response) {
        UserSession.mapSession(SharedPreferencesUtil.getUserToken(), loginUserEmail);
        UserDetails newUser = new UserDetails();
        newUser.setEmailAddress(loginUserEmail);
        newUser.setFirstName(response.getFname());
        newUser.setLastName(response.getLname());
        newUser.setTimeZone(response.getTimeZone());
        newUser.setExternalId(response.getExternalID());
        newUser.setExternalIDv2(response.getExternalIdV2());
        UserSession.saveUser(newUser);
        UserSession.reisterUserWithIntercom(newUser);
    }

    private boolean isSameUser() {
        return UserSession.getExistingUser() != null &&
                UserSession.getExistingUser().getEmailAddress() != null &&
                UserSession.getExistingUser().getEmailAddress().equals(loginUserEmail);
    }

    @Override
    public void subscribedResponse(SubscribedResponse response, int retryCount, int statusCode) {
        try {
            loadTabs();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::subscribedResponse", e, LoginScreen.this);
        }
    }

    @Override
    public void subscribedError(Object error) {
        findViewById(R.id.txtEmail).setEnabled(true);
        findViewById(R.id.txtPass).setEnabled(true);
        findViewById(R.id.btnLogin).setEnabled(true);
        if (error instanceof StatusErrorResponse) {
            StatusErrorResponse err = (StatusErrorResponse) error;
            err.getCode().equals(ErrorResponse.ErrorCode.NotAuthenticated);
        }
    }

    @Override
    public void notLoggedUser(MelteLinRequestFragment fragment) {

    }

    @Override
    public void accountNotEnabled(MelteLinRequestFragment fragment, String url, String rspBody) {

    }

    @Override
    public void loginError(Object error) {

    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnLogin:
                    try {
                        // Without a network the click does nothing here and no request is sent.
                        if (!Utility.isNetworkAvailable(this)) {
                            return;
                        }
                        // Invalid input has already shown a toast inside isValidInput.
                        if (!isValidInput()) {
                            return;
                        }
                        Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_USER_SESSION_ACTIVITY), getString(R.string.ACTION_LOG_IN), null, -1);
                        loginUserEmail = ((TextView) findViewById(R.id.txtEmail)).getText().toString();
                        String pwd = ((TextView) findViewById(R.id.txtPass)).getText().toString();
                        // The result arrives in loginResponse, which reads loginUserEmail set just
                        // above.
                        RequestFragment.doRequest(getSupportFragmentManager(), LoginRequestFragment.newInstance(loginUserEmail, pwd));
                    } catch (Exception e) {
                        e.printStackTrace();
                        DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::login action failed", e, "Unable to login. Something went wrong", LoginScreen.this);
                    }
                    break;
                case R.id.join:
                    try {
                        startActivity(new Intent(this, RegistrationActivity.class));
                    } catch (Exception e) {
                        DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::join action failed", e, "Unable to join. Something went wrong", LoginScreen.this);
                    }
                    break;
                case R.id.lblForgot:
                    Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_USER_SESSION_ACTIVITY), getString(R.string.ACTION_FORGOT_PASSWORD), null, -1);
                    try {
                        Intent webViewActivityIntent = new Intent(this, BTWebViewActivity.class);
                        // The reset page is base_url followed by "/forgot-password", shown in the
                        // in-app web view.
                        webViewActivityIntent.putExtra("URL", getString(R.string.base_url) + "/forgot-password");
                        webViewActivityIntent.putExtra("Title", "Forgot Password");
                        startActivity(webViewActivityIntent);
                    } catch (Exception e) {
                        DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::forgot password action failed", e, LoginScreen.this);
                    }
                    break;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onClick", e, LoginScreen.this);
        }
    }

    /**
     * Sets loginUserEmail as a side effect and checks only for emptiness, not format; the email is
     * checked first, so with both fields empty only the email toast appears.
     */
    private boolean isValidInput() {
        this.loginUserEmail = ((TextView) findViewById(R.id.txtEmail)).getText().toString();
        String pwd = ((TextView) findViewById(R.id.txtPass)).getText().toString();
        if (this.loginUserEmail == null || TextUtils.isEmpty(this.loginUserEmail)) {
            Toast.makeText(this, "Please provide valid Email Address", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pwd == null || TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "Please provide valid Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Continues a session restore: stores the fetched external ID on the existing user, then
     * either finishes or asks for the profile.
     */
    @Override
    public void externalIDResponse(UserExternalIDResponse response) {
        try {
            // Stored before the check, which needs the external ID; the profile request keeps it.
            UserDetails existingUser = UserSession.getExistingUser();
            existingUser.setExternalIDv2(response.getExternalId());
            UserSession.saveUser(existingUser);
            if (userDetailsAvailable()) {
                UserSession.reisterUserWithIntercom(existingUser);
                loadTabs();
            } else {
                getUserProfile();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::externalIDResponse", e, LoginScreen.this);
        }
    }

    private void getUserProfile() {
        RequestFragment.doRequest(getSupportFragmentManager(), new GetProfileRequestFragment());
    }

    /**
     * True only when first name, last name and externalIDv2 are all non-null and non-empty; any
     * exception, such as a missing stored user, yields false.
     */
    private boolean userDetailsAvailable() {
        boolean returnVal = false;
        try {
            UserDetails userDetails = UserSession.getExistingUser();
            if (userDetails.getFirstName() != null && !userDetails.getFirstName().isEmpty() &&
                    userDetails.getLastName() != null && !userDetails.getLastName().isEmpty() &&
                    userDetails.getExternalIDv2() != null && !userDetails.getExternalIDv2().isEmpty()) {
                returnVal = true;
            }
        } catch (Exception e) {
            returnVal = false;
        }
        return returnVal;
    }

    /**
     * Logs the failure, then re-enables the form so the user can log in by hand instead of waiting
     * on a restore.
     */
    @Override
    public void externalIDError(Object error) {
        DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::externalIDError-" + error.toString(), null, LoginScreen.this);
        try {
            enableLoginScreen(true);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::externalIDError", e, LoginScreen.this);
        }
    }

    /**
     * Overwrites name and email from the server while keeping the external IDs set earlier, saves,
     * registers the user and opens the tabs.
     */
    @Override
    public void onGetProfileResponse(UserProfileResponse response) {
        try {
            UserDetails existingUser = UserSession.getExistingUser();
            existingUser.setFirstName(response.getFirstName());
            existingUser.setLastName(response.getLastName());
            existingUser.setEmailAddress(response.getEmailAddress());
            UserSession.saveUser(existingUser);
            UserSession.reisterUserWithIntercom(existingUser);
            loadTabs();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onGetProfileResponse", e, LoginScreen.this);
        }
    }

    @Override
    public void onGetProfileError(Object error) {

    }

    private void loadTabs() {
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            String host, channelID, commID;
            host = getIntent().getData().getHost();
            String realPath = getIntent().getData().getPath();
            if (realPath != null) {
                String[] path = realPath.split("/");
                if (path.length > 0) {
                    if (path.length == 4) {
                        channelID = path[2];
                        commID = path[3];
                    } else if (path.length == 3) {
                        channelID = path[2];
                    }
                }
            }
        }
        // CLEAR_TOP with NEW_TASK starts the navigation screen fresh, and finish() keeps Back from
        // returning to the login screen.
        Intent intent = new Intent(this, BTNavigationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Suppresses the exit transition animation when this screen is left.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onPause", e, LoginScreen.this);
        }
    }

}
