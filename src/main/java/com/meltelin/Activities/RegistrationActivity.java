/*
 * Runs the sign-up screen. It reads the first name, last name, email and password, checks them
 * with toast messages, and sends them through RegistrationRequestFragment along with the device's
 * time zone ID. The result arrives through the RegistrationRequestListner callbacks. On success a
 * dialog leads on to BTNavigationActivity. On FormValidationFailed the request is re-sent
 * automatically with an offered time zone that has the device's rules, and error dialogs offer a
 * manual retry. The agreement sentence holds two links that open BTWebViewActivity, and the back
 * key returns to LoginScreen.
 */
package com.meltelin.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltelin.BTTimeZone;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.fragments.requests.MelteLinRequestFragment;
import com.meltelin.fragments.requests.MelteLinRequestListener;
import com.meltelin.fragments.requests.RegistrationRequestFragment;
import com.meltelin.fragments.requests.RegistrationRequestListner;
import com.meltelin.http.model.ErrorResponse;
import com.meltelin.http.model.RegistrationResponse;
import com.midenex.http.activities.BaseRequestActivity;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.utils.ToastUtil;

import j$.util.DesugarTimeZone;

import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class RegistrationActivity extends BaseRequestActivity implements View.OnClickListener, MelteLinRequestListener,
        RegistrationRequestListner {

    /**
     * Input fields read in isValidInput, isValidEmail and onJoinClick, always after trim().
     */
    private EditText firstName, lastName, emailAddress, password;
    /**
     * Static, so one count is shared by every instance and outlives recreation of the activity
     * within the process. It counts registration errors other than UserAlreadyExists and goes back
     * to 0 once it reaches 3.
     */
    private static int retryCount = 0;
    /**
     * Shows the agreement sentence that initPrivacyPolicyText builds.
     */
    private TextView eulaPrivacyText;

    /**
     * requestWindowFeature must come before setContentView, because Android rejects window
     * features once content is set. Any exception during setup is reported through
     * DiagnosisManager with a prompt instead of crashing the screen.
     */
    @Override
    protected void onCreation(Bundle savedInstanceState, boolean restored) {
        super.onCreation(savedInstanceState, restored);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_register_user);

            Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_REGISTRATION));
            Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_REGISTRATION));

            firstName = (EditText) findViewById(R.id.first_name);
            lastName = (EditText) findViewById(R.id.last_name);
            emailAddress = (EditText) findViewById(R.id.email);
            password = (EditText) findViewById(R.id.password);
            Button join = (Button) findViewById(R.id.joinBT);
            join.setOnClickListener(this);
            eulaPrivacyText = (TextView) findViewById(R.id.privacy_policy_text);
            initPrivacyPolicyText();
        } catch (Exception exception) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreation", exception, getApplicationContext());
        }
    }

    /**
     * Attaches two ClickableSpans to fixed character ranges of the sentence. Each one opens
     * BTWebViewActivity with "URL" and "Title" extras and draws without underline in dark grey.
     */
    private void initPrivacyPolicyText() {
        String fullText = "By clicking \"Join\" or using MelteLin, you confirm you have read, understood and agree to our User agreement and the Privacy policy";

        SpannableString spannableString = new SpannableString(fullText);

        // updateDrawState runs whenever the span is drawn, and here it replaces the default
        // underlined link look.
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent(RegistrationActivity.this, BTWebViewActivity.class);
                    intent.putExtra("URL", "https://business.meltelin.com/company/user-agreement/");
                    intent.putExtra("Title", "User Agreement");
                    startActivity(intent);
                } catch (Exception exception) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick::userAgreement", exception, getApplicationContext());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                try {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.dark_grey_color_ios));
                } catch (Resources.NotFoundException exception) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::updateDrawState::userAgreement", exception, getApplicationContext());
                }
            }
        };

        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent(RegistrationActivity.this, BTWebViewActivity.class);
                    intent.putExtra("URL", "https://business.meltelin.com/company/privacy-policy/");
                    intent.putExtra("Title", "Privacy Policy");
                    startActivity(intent);
                } catch (Exception exception) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick::privacyPolicy", exception, "Something went wrong.", getApplicationContext());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                try {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.dark_grey_color_ios));
                } catch (Resources.NotFoundException exception) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::updateDrawState::privacyPolicy", exception, getApplicationContext());
                }
            }
        };

        // Offsets index fullText: 93..107 is "User agreement" and 116..130 is "Privacy policy",
        // the last 14 characters. Any edit to the sentence must move these offsets, or the links
        // cover the wrong words.
        spannableString.setSpan(userAgreement, 93, 107, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicy, 116, 130, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what sends taps on the spans to onClick. The transparent highlight
        // color stops the tapped range from being shaded.
        eulaPrivacyText.setText(spannableString);
        eulaPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        eulaPrivacyText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Only the join button is handled. The request goes out only when the network is available,
     * every field is filled with a password of at least 6 characters, and the email matches
     * Patterns.EMAIL_ADDRESS. Otherwise it returns early, after the checks have shown their toast.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.joinBT) {
                if (!Utility.isNetworkAvailable(this)) {
                    return;
                }
                if (isValidInput()) {
                    if (!isValidEmail()) {
                        return;
                    }
                } else {
                    return;
                }
                // The analytics event is sent only after validation passes, so it counts attempts
                // that actually send a request.
                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_USER_SESSION_ACTIVITY), getString(R.string.ACTION_JOIN), null, -1L);
                onJoinClick(TimeZone.getDefault().getID());
            }
        } catch (Exception exception) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick", exception, this);
        }
    }


    /**
     * A back key-down opens LoginScreen with NEW_TASK and CLEAR_TOP and finishes this screen, and
     * returning true keeps super from also handling it. Every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                Intent intent = new Intent(this, LoginScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onKeyDown", e, this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the trimmed field values and the given time zone ID to the server. The outcome comes
     * back in registrationResponse or onRegistrationError, the listener methods this activity
     * implements. onClick passes the device default ID, while onRegistrationError may pass a
     * server-offered one.
     */
    private void onJoinClick(String timeZoneId) {
        try {
            RequestFragment.doRequest(getSupportFragmentManager(),
                    RegistrationRequestFragment.newInstance(firstName.getText().toString().trim(),
                            lastName.getText().toString().trim(),
                            emailAddress.getText().toString().trim(),
                            password.getText().toString().trim(),
                            timeZoneId));
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onJoinClick", e, this);
        }
    }

    private boolean isValidEmail() {
        if (Patterns.EMAIL_ADDRESS.matcher(emailAddress.getText().toString().trim()).matches()) {
            return true;
        } else {
            ToastUtil.show("Please provide valid Email Address", Toast.LENGTH_SHORT);
            return false;
        }
    }

    /**
     * Checks run in field order and stop at the first failure, so only one toast appears. The
     * password length is measured after trimming: "  abcde " becomes "abcde", which has 5
     * characters and fails the 6-character minimum.
     */
    private boolean isValidInput() {
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            ToastUtil.show("Please provide first name", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(lastName.getText().toString().trim())) {
            ToastUtil.show("Please provide lase name", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(emailAddress.getText().toString().trim())) {
            ToastUtil.show("Please provide Email", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(password.getText().toString().trim())) {
            ToastUtil.show("Please provide password", Toast.LENGTH_SHORT);
            return false;
        }
        if (!TextUtils.isEmpty(password.getText().toString().trim())) {
            if (password.getText().toString().trim().length() < 6) {
                ToastUtil.show("Please enter at least 6 characters.", Toast.LENGTH_SHORT);
                return false;
            }
        }
        return true;
    }

    /**
     * Only a non-null response whose isState() is true shows the success dialog; any other
     * response leaves the screen unchanged.
     */
    @Override
    public void registrationResponse(RegistrationResponse response) {
        try {
            if (response != null) {
                if (response.isState()) {
                    regitrationSuccessDialog("Registration Successful.");
                }
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::registrationResponse", e, this);
        }
    }

    /**
     * Error sequence, with retryCount starting at 0: the first two counted errors raise it to 1
     * and 2, so each either auto-retries or shows the error dialog. The third raises it to 3,
     * which resets it to 0 and always shows the dialog. A UserAlreadyExists error never changes
     * the count.
     */
    @Override
    public void onRegistrationError(Object error) {
        try {
            if (!((ErrorResponse) error).getCode().equals(ErrorResponse.ErrorCode.UserAlreadyExists)) {
                retryCount++;
            }
            if (retryCount < 3) {
                if (((ErrorResponse) error).getCode().equals(ErrorResponse.ErrorCode.FormValidationFailed)) {
                    // Retry with the first offered time zone that matches the device's rules
                    for (BTTimeZone timeZone : ((ErrorResponse) error).countryCodes) {
                        // hasSameRules compares offsets and daylight-saving rules, not IDs. An
                        // offered zone with a different ID but the same rules as the device zone
                        // is therefore accepted, and the first match in list order wins.
                        if (DesugarTimeZone.getTimeZone(timeZone.getTimeZone()).hasSameRules(TimeZone.getDefault())) {
                            onJoinClick(DesugarTimeZone.getTimeZone(timeZone.getTimeZone()).getID());
                            return;
                        }
                    }
                }
                // RegistrationRequestFragment has already shown its own dialog for UserAlreadyExists.
                if (!((ErrorResponse) error).getCode().equals(ErrorResponse.ErrorCode.UserAlreadyExists)) {
                    registationErrorAlertDialog("Registration failed.Try again.");
                }
            } else {
                retryCount = 0;
                registationErrorAlertDialog("Registration failed.Try again.");
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onRegistrationError", e, this);
        }
    }


    /**
     * Not cancelable, so the dialog closes only through Ok, which also leaves this screen.
     */
    private void regitrationSuccessDialog(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("MelteLin");
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dismissActivity();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * CLEAR_TOP removes any activities above an existing BTNavigationActivity in the task, and
     * finish() takes this screen off the back stack.
     */
    private void dismissActivity() {
        Intent mainIntent = new Intent(this, BTNavigationActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Not cancelable. Ok only closes the dialog, and "Try again" re-sends the current field values
     * with the device default time zone rather than any server-offered one.
     */
    private void registationErrorAlertDialog(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("MelteLin");
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onJoinClick(TimeZone.getDefault().getID());
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Supplies R.layout.progress to BaseRequestActivity as its request layout.
     */
    @Override
    protected int getRequestLayoutRes() {
        return R.layout.progress;
    }

    @Override
    public void notLoggedUser(MelteLinRequestFragment fragment) {

    }

    @Override
    public void accountNotEnabled(MelteLinRequestFragment fragment, String message, String errorCode) {

    }
}
