package com.meltelin.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.meltelin.Activities.LoginScreen;
import com.meltelin.App;
import com.meltelin.Constants.UTM_PAYLOAD_PARAMETER;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.custom.UserSession;
import com.meltelin.db.model.BTCommunication;
import com.midenex.http.impl.MelteLinBaseXMLHTTP;
import com.midenex.utils.DateFormatterUtil;
import com.midenex.utils.SharedPreferencesUtil;
import com.midenex.utils.ToastUtil;
import com.midenex.utils.ToolsUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.text.DateFormat;

/**
 * Static helpers shared by the screens: network state, dialogs, sharing, login/logout, keyboard,
 * screen metrics and analytics (Google Analytics through App's tracker, and Firebase).
 */
public class Utility {

    /**
     * Static methods only.
     */
    private Utility() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return ToolsUtil.isNetworkAvailable(context);
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Result is positioned on the root tag, or null if the XML cannot be read; the stream is closed.
     */
    public static XmlPullParser getXmlParser(InputStream inputStream) {
        return MelteLinBaseXMLHTTP.getXmlParser(inputStream);
    }

    public static void showMessage(Context context, String message) {
        // Always a long toast.
        ToastUtil.show(message, Toast.LENGTH_LONG);
    }

    /**
     * The negative button is added only when negativeText is given. A null listener just closes the
     * dialog.
     */
    public static void showDialogWithOptions(Context context, String title, String message, String positiveText,
                                             String negativeText, DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.show();
    }

    /**
     * errorCode is the failed request's HTTP status; as in DiagnosisManager's error popup, a queue
     * overflow gets the heavy-traffic text instead of message.
     */
    public static void showDialogWithOptions(Context context, String title, String message, String positiveText,
                                             String negativeText, DialogInterface.OnClickListener positiveListener,
                                             DialogInterface.OnClickListener negativeListener, int errorCode) {
        // Only the message changes; the title and buttons stay as given.
        showDialogWithOptions(context, title, errorCode == HttpRequestQueue.QUEUE_OVERFLOW_ERROR_CODE
                        ? context.getString(R.string.msg_heavy_traffic_error) : message,
                positiveText, negativeText, positiveListener, negativeListener);
    }

    public static void showErrorDialogNetworkNotAvailable(Context context) {
        // A single "Ok" button that only closes the dialog.
        showDialogWithOptions(context, "MelteLin", context.getString(R.string.no_network_text), "Ok", null, null, null);
    }

    /**
     * Upcoming webinars show their start date and time, the others only the date (device time zone).
     */
    public static String getDisplayDate(BTCommunication communication) {
        // The status must equal the enum name exactly; a null status takes the date-only branch.
        if (BTCommunication.CommunicationStatus.upcoming.name().equals(communication.getStatus())) {
            // Medium date and short time, in the device locale.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(communication.getDate());
        }
        return DateFormatterUtil.getDateFullStringLocal(communication.getDate());
    }

    public static void showLogInScreen(Context context) {
        // context must be an Activity, or the cast throws.
        LoginScreen.load((Activity) context);
    }

    /**
     * Ends the stored session: the token (and the token-to-email entry LoginScreen maps for it) is
     * removed and the logged-out flag set, so LoginScreen asks for credentials again. The user's
     * details stay stored, so LoginScreen can still tell whether the same user logs back in.
     */
    public static void logoutCurrentUser(Context context) {
        String token = SharedPreferencesUtil.getUserToken();
        // Without a stored token there is no session entry to clear.
        if (token != null) {
            UserSession.mapSession(token, null);
        }
        SharedPreferencesUtil.removeUserToken();
        SharedPreferencesUtil.setUserState(true);
    }

    /**
     * The "log in" words of message (or the whole message if it has none) become a link to the
     * login screen.
     */
    public static void setLoggedOutText(TextView textView, String message, final Context context) {
        SpannableString text = new SpannableString(message);
        // Matched case-insensitively, first occurrence only. E.g. "Please Log In to watch" gives
        // start 7 and end 13.
        int start = message.toLowerCase().indexOf("log in");
        // With no match, start is -1, so the span runs from 0 to the message length.
        int end = start < 0 ? message.length() : start + "log in".length();
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showLogInScreen(context);
            }
        }, Math.max(start, 0), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // Without LinkMovementMethod the ClickableSpan gets no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void shareWebinar(BTCommunication communication, Context context) {
        // E.g. channel 12 and webinar 34 give the path "/webcast/12/34".
        share(context, communication.getTitle(), "/webcast/" + communication.getChannelID() + "/" + communication.getCommID());
    }

    public static void shareChannel(String title, String channelId, Context context) {
        share(context, title, "/channel/" + channelId);
    }

    /**
     * Opens the share chooser with the site link for path, tagged as a link share.
     */
    private static void share(Context context, String title, String path) {
        // path starts with "/", so it is joined to base_url without a separator.
        String link = Uri.parse(context.getString(R.string.base_url) + path).buildUpon()
                .appendQueryParameter(UTM_PAYLOAD_PARAMETER.UTM_SOURCE_KEY, UTM_PAYLOAD_PARAMETER.UTM_SOURCE_VALUE_MELTELIN_SHARING)
                .appendQueryParameter(UTM_PAYLOAD_PARAMETER.UTM_MEDIUM_KEY, UTM_PAYLOAD_PARAMETER.UTM_MEDIUM_VALUE)
                .appendQueryParameter(UTM_PAYLOAD_PARAMETER.UTM_CAMPAIGN_KEY, UTM_PAYLOAD_PARAMETER.UTM_CAMPAIGN_VALUE_LINKSHARE)
                .build().toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Subject for mail apps; the text carries the title and the link on two lines.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void showSoftKeyboard(Activity activity, IBinder windowToken) {
        // Showing needs the focused view (the tapped search field), not only its window token.
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard for the window of windowToken; flags 0 add no conditions.
     */
    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(windowToken, 0);
    }

    public static float dipToPixels(float dip) {
        // Uses the system display metrics, not the activity's. E.g. 16 dp at density 2.0 is 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        // Pixels of the whole display, read from the system resources rather than a window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Labels always shown and no item shifting, so the five tabs keep fixed places.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }

    /**
     * A receiver is live when it is still there and, for an Activity, not finishing, for a
     * Fragment, still added to its activity.
     */
    public static boolean isHttpStatusReceiverLive(IHttpRequestStatusReceiver receiver) {
        // Checked in this order. Any other receiver is live when non-null, and null never is.
        if (receiver instanceof Activity) {
            return !((Activity) receiver).isFinishing();
        }
        if (receiver instanceof Fragment) {
            return ((Fragment) receiver).isAdded();
        }
        return receiver != null;
    }

    /**
     * Callers pass -1 as value when there is none; it is then left out of the hit.
     */
    public static void sendEventToAnalytics(String category, String action, String label, long value) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
        // Zero is sent; only negative values are left out.
        if (value >= 0) {
            event.setValue(value);
        }
        App.getInstance().getDefaultTracker().send(event.build());
    }

    public static void sendScreenToAnalytics(String screen) {
        Tracker tracker = App.getInstance().getDefaultTracker();
        // The screen name stays set on the shared tracker, so later hits from it carry it too.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendScreenToFirebaseAnalytics(Activity activity, String screen) {
        App.getInstance().getsFirebaseAnalytics().setCurrentScreen(activity, screen, null);
    }

    /**
     * A popup-menu action on a webinar: the item's title is the action (marked when the webinar
     * came from the related list of the details screen), the webinar's title the label and its
     * channel id the value, as for the other webinar events.
     */
    public static void notifyAnalyticsForAction(Context context, MenuItem item, BTCommunication communication, boolean related) {
        // The channel id must be numeric text, or Long.parseLong throws. E.g. "12" is sent as 12.
        sendEventToAnalytics(context.getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS),
                item.getTitle() + (related ? " (related)" : ""),
                communication.getTitle(), Long.parseLong(communication.getChannelID()));
    }
}
