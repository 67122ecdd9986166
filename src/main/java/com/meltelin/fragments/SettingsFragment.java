/*
 * Builds the settings screen once in onCreateView, then redraws the account part in onResume and
 * after a successful logout through updateView. Switch changes are written straight to
 * SharedPreferencesUtil. Clicks open the login screen, start a LogoutRequestFragment as a child
 * fragment, or open a web page in BTWebViewActivity. The logout result comes back through the
 * LogoutRequestListener methods. Errors in the lifecycle and click paths are reported with a
 * prompt and not rethrown.
 */
package com.meltelin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltelin.Activities.BTWebViewActivity;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.custom.UserSession;
import com.meltelin.fragments.requests.LogoutRequestFragment;
import com.meltelin.fragments.requests.LogoutRequestListener;
import com.meltelin.http.model.LogoutResponse;
import com.meltelin.http.model.UserDetails;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.utils.SharedPreferencesUtil;

/**
 * Settings tab: the signed-in user with log in or log out, the Wi-Fi protection and reminder
 * notification switches kept in SharedPreferencesUtil, and the profile and legal web pages.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        LogoutRequestListener {

    private TextView userName;
    private TextView userEmail;
    private View profile;
    private View logInButton;
    private View logOutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When inflate throws, view stays null and the fragment has no view; when initView throws,
        // the inflated view is still returned.
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_settings, container, false);
            initView(view);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreateView", e, "Unable to load settings. Something went wrong.", getContext());
        }
        return view;
    }

    /**
     * The five field views must be found here before onResume, because updateView reads all of
     * them.
     */
    private void initView(View view) {
        userName = view.findViewById(R.id.settings_user_name);
        userEmail = view.findViewById(R.id.settings_user_email);
        profile = view.findViewById(R.id.settings_profile);
        logInButton = view.findViewById(R.id.settings_login_button);
        logOutButton = view.findViewById(R.id.settings_logout_button);
        CompoundButton wifiSwitch = view.findViewById(R.id.settings_wifi_switch);
        CompoundButton reminderSwitch = view.findViewById(R.id.settings_reminder_switch);
        // Checked before the listeners are set, so the stored values are not written back.
        wifiSwitch.setChecked(SharedPreferencesUtil.getDownloadViaWiFi());
        reminderSwitch.setChecked(SharedPreferencesUtil.getReminderNotifications());
        wifiSwitch.setOnCheckedChangeListener(this);
        reminderSwitch.setOnCheckedChangeListener(this);
        profile.setOnClickListener(this);
        logInButton.setOnClickListener(this);
        logOutButton.setOnClickListener(this);
        view.findViewById(R.id.settings_user_agreement).setOnClickListener(this);
        view.findViewById(R.id.settings_privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The user may have logged in or out on another screen since this tab was built.
            updateView();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onResume", e, getContext());
        }
    }

    /**
     * Logged in (a session token is stored): name, e-mail, profile link and log out. Logged out:
     * only the log in button.
     */
    private void updateView() {
        // The logged-in state is decided by the token alone, and user's fields are read only in
        // the logged-in branches.
        boolean isLoggedIn = SharedPreferencesUtil.getUserToken() != null;
        UserDetails user = UserSession.getExistingUser();
        // Example: a first name A and a last name B show as "A B".
        userName.setText(isLoggedIn ? user.getFirstName() + " " + user.getLastName() : "");
        userEmail.setText(isLoggedIn ? user.getEmailAddress() : "");
        // One visibility value drives the four logged-in views, and the log in button takes the
        // opposite value, so exactly one of the two buttons is shown.
        int loggedInVisibility = isLoggedIn ? View.VISIBLE : View.GONE;
        userName.setVisibility(loggedInVisibility);
        userEmail.setVisibility(loggedInVisibility);
        profile.setVisibility(loggedInVisibility);
        logOutButton.setVisibility(loggedInVisibility);
        logInButton.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only two switches get this listener, so any id other than the Wi-Fi switch is taken to
        // be the reminder switch.
        if (button.getId() == R.id.settings_wifi_switch) {
            SharedPreferencesUtil.setDownloadViaWiFi(isChecked);
        } else {
            SharedPreferencesUtil.setReminderNotifications(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.settings_login_button:
                    Utility.showLogInScreen(getContext());
                    break;
                case R.id.settings_logout_button:
                    // The logout runs as a request in a child fragment, and this fragment
                    // implements LogoutRequestListener for its result.
                    RequestFragment.doRequest(getChildFragmentManager(), LogoutRequestFragment.newInstance());
                    break;
                case R.id.settings_profile:
                    BTWebViewActivity.load(getActivity(), getString(R.string.url_profile), getString(R.string.settings_profile));
                    break;
                case R.id.settings_user_agreement:
                    BTWebViewActivity.load(getActivity(), getString(R.string.settings_url_user_agreement), getString(R.string.settings_user_agreement));
                    break;
                case R.id.settings_privacy_policy:
                    BTWebViewActivity.load(getActivity(), getString(R.string.settings_url_privacy_policy), getString(R.string.settings_privacy_policy));
                    break;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick", e, getContext());
        }
    }

    @Override
    public void logoutResponse(LogoutResponse response) {
        // Only a non-null response whose state is true counts as success.
        // Utility.logoutCurrentUser runs before updateView, so the redraw reads the state left
        // after logout. A null response or a false state goes to logoutError.
        if (response != null && response.isState()) {
            Utility.logoutCurrentUser(getActivity());
            updateView();
        } else {
            logoutError(response);
        }
    }

    @Override
    public void logoutError(Object response) {
        // The response object is ignored and no exception is passed, so every failure shows the
        // same logout-failed message.
        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::logoutError", null, getString(R.string.settings_logout_failed), getContext());
    }
}
