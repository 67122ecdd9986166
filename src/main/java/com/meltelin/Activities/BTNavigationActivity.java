/*
 * Runs the app's main screen: a ViewPager of five fragments (home, search, downloads, favorites
 * and settings) kept in step with a bottom navigation bar. A tapped tab moves the pager through
 * onNavigationItemSelected, and the pager's onPageSelected then checks the matching menu item,
 * swaps in the selected icon and sends the screen name to analytics. onCreate builds the views and
 * binds the shared DownloadManager. It can also open a webinar's details, either straight from a
 * parcelled communication or through a queued feed details request whose success callback opens
 * the first communication returned. Logout results are passed on to the settings fragment at page
 * 4.
 */
package com.meltelin.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.meltelin.BTModels.BTFeedsResponse;
import com.meltelin.Constants;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.DownloadManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebServices.FeedsDetailsService;
import com.meltelin.adapters.NavigationFragmentsAdapter;
import com.meltelin.custom.UserSession;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.fragments.BTFavoritesFragment;
import com.meltelin.fragments.BTGlobalSearchFragment;
import com.meltelin.fragments.BTKnowledgeFragment;
import com.meltelin.fragments.DownloadsFragment;
import com.meltelin.fragments.SettingsFragment;
import com.meltelin.fragments.requests.LogoutRequestListener;
import com.meltelin.fragments.requests.MelteLinRequestFragment;
import com.meltelin.fragments.requests.MelteLinRequestListener;
import com.meltelin.http.model.LogoutResponse;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.onesignal.OneSignal;
import com.midenex.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BTNavigationActivity extends CmpActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener, IHttpRequestStatusReceiver, MelteLinRequestListener, LogoutRequestListener {
    public final static String CLASSTAG = "BTNavigationActivity";

    private BottomNavigationView bottomTabLayout;
    private ViewPager navigationViewPager;
    /**
     * Holds the bottom bar's menu items in menu order, filled in initView, so an item's index in
     * this list equals the pager page it stands for.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    public DownloadManager downloadManager;

    private Toolbar toolbar;
    /**
     * Set to true at the end of onCreate and cleared by loadSubscribedChannels, so the subscribed
     * channels screen opens at most once per created instance even though onResume runs many
     * times.
     */
    private boolean shouldLoadSubscribedChannels;
    // The instance the shared DownloadManager is currently bound to.
    private static BTNavigationActivity boundActivity;

    /**
     * The NEW_TASK and CLEAR_TASK flags make this activity the root of a fresh task and drop any
     * activities stacked before it; onCreate then opens the details screen for the communication
     * passed as an extra.
     */
    public static void load(Context context, BTCommunication communication) {
        Intent navigationIntent = new Intent(context, BTNavigationActivity.class);
        navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        navigationIntent.putExtra("Communication", communication);
        context.startActivity(navigationIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is reported with a prompt and finishes the activity, so a
        // half-built screen is never left open.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.bt_activity_main);
            // Must run first, because later steps and every callback use the bottom bar and pager
            // fields it assigns.
            initView();
            // DownloadManager is a shared instance. It is bound to this activity here and paused
            // again in onDestroy if still bound to this activity.
            downloadManager = DownloadManager.getInstance();
            downloadManager.setContext(this);
            downloadManager.init();
            // A newer instance overwrites this static, so an older instance destroyed afterwards
            // sees the mismatch in onDestroy and leaves the downloads running for the new one.
            boundActivity = this;

            /**Permission*/
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                // The runtime notification permission exists only above S_V2, hence the version
                // check around this request.
                if (!shouldShowRequestPermissionRationale(String.valueOf(PERMISSION_REQUEST_CODE))) {
                    getNotificationPermission();
                }
            }
            // Both the channel and communication id extras must be present; they are joined as
            // "channel-communication", so channel 12 and communication 345 give "12-345", and the
            // high priority request reports back through onRequestSuccess.
            if (getIntent().getStringExtra("CommunicationID") != null && getIntent().getStringExtra("ChannelID") != null) {
                FeedsDetailsService feedService = new FeedsDetailsService(this);
                feedService.setWebCastIds(getIntent().getStringExtra("ChannelID") + "-" + getIntent().getStringExtra("CommunicationID"));
                feedService.setHttpRequestStatusReceiver(this);
                HttpRequestQueue.getInstance().addHttpRequest(feedService, HttpRequest.Priority.HIGH);
            }
            // A webinar handed in as the "Communication" extra (by load() or by a reminder
            // notification) opens its details.
            if (getIntent().getParcelableExtra("Communication") != null) {
                BTFeedDetailsActivity.load(this, (BTCommunication) getIntent().getParcelableExtra("Communication"));
            }

            // Only writes the permission state to the debug log; nothing is returned or stored.
            checkNotificationPermission();
            // Set last, so the flag is only armed once the screen has been built without an
            // exception.
            shouldLoadSubscribedChannels = true;

        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onCreate() failed", e, getString(R.string.error_prompt_message1), getApplicationContext());
            finish();
        }
    }

    /**
     * Identifies this request in permission result callbacks; as an instance field it is already
     * set when onCreate runs, even though it is declared below it.
     */
    final int PERMISSION_REQUEST_CODE = 112;
    /**
     * Repeats the version check so that a call on an older API level requests nothing, and drops
     * any exception without reporting it.
     */
    public void getNotificationPermission(){
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks the PackageManager directly, so the check works at any API level; below the runtime
     * permission level it simply reports whatever the system returns.
     */
    private void checkNotificationPermission() {
        int res = getPackageManager().checkPermission(Manifest.permission.POST_NOTIFICATIONS, getPackageName());
        if (res == PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG1", "Notification Permission Granted: ");
        } else {
            Log.d("TAG1", "Notification Permission Denied:");
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            // menuItems keeps menu order, so indexOf gives the page index, and setCurrentItem in
            // turn fires onPageSelected. Returning false keeps the bar from marking the item
            // itself, which leaves onPageSelected as the single place that sets the checked state.
            navigationViewPager.setCurrentItem(menuItems.indexOf(item));
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onNavigationItemSelected", e, getString(R.string.error_prompt_message1), getApplicationContext());
        }
        return false;
    }

    /**
     * Puts back the unselected icon for all five positions, so onPageSelected only has to swap in
     * the icon of the new page. The positions must match the fragment order in setAdapter.
     */
    private void resetIcons() {

        bottomTabLayout.getMenu().getItem(0).setIcon(R.drawable.icon_home);
        bottomTabLayout.getMenu().getItem(1).setIcon(R.drawable.icon_search);
        bottomTabLayout.getMenu().getItem(2).setIcon(R.drawable.icon_downloads);
        bottomTabLayout.getMenu().getItem(3).setIcon(R.drawable.icon_fav);
        bottomTabLayout.getMenu().getItem(4).setIcon(R.drawable.icon_settings);
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Marks the tab whether the page changed through a tap, a swipe or a setCurrentItem
            // call from code.
            menuItems.get(position).setChecked(true);
            resetIcons();
            // Every case runs the same three steps for its own position: the consent check, the
            // selected icon and the screen name sent to both analytics services.
            switch (position) {
                case 0:
                    checkConsents();
                    bottomTabLayout.getMenu().getItem(0).setIcon(R.drawable.icon_home_selected);
                    Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_HOME));
                    Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_HOME));
                    break;
                case 1:
                    checkConsents();
                    Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_SEARCH));
                    Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_SEARCH));
                    bottomTabLayout.getMenu().getItem(1).setIcon(R.drawable.icon_search_selected);
                    break;
                case 2:
                    checkConsents();
                    Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_DOWNLOADS));
                    Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_DOWNLOADS));
                    bottomTabLayout.getMenu().getItem(2).setIcon(R.drawable.icon_downloads_selected);
                    break;
                case 3:
                    checkConsents();
                    Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_FAVORITES));
                    Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_FAVORITES));
                    bottomTabLayout.getMenu().getItem(3).setIcon(R.drawable.icon_fav_selected);
                    break;
                case 4:
                    checkConsents();
                    Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_SETTINGS));
                    Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_SETTINGS));
                    bottomTabLayout.getMenu().getItem(4).setIcon(R.drawable.icon_settings_selected);
                    break;

            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onPageSelected", e, getString(R.string.error_prompt_message1), getApplicationContext());
        }
    }

    /**
     * Left empty on purpose, because only the page selection event drives the tabs.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Starts the shared request queue syncing again each time the screen comes to the
            // foreground.
            HttpRequestQueue.getInstance().startSync(this);
            // The email is registered with OneSignal only when the user has an email address and a
            // stored token.
            if (UserSession.getExistingUser().getEmailAddress() != null && SharedPreferencesUtil.getUserToken() != null) {
                OneSignal.setEmail(UserSession.getExistingUser().getEmailAddress());
            }
            // When the device is offline and the home fragment has no feeds, the pager jumps to
            // page 2, the downloads tab.
            if (!Utility.isNetworkAvailable(this)) {
                BTKnowledgeFragment knowledgeFragment = (BTKnowledgeFragment) ((NavigationFragmentsAdapter) navigationViewPager.getAdapter()).getItem(0);
                if (!knowledgeFragment.isFeedsAvailable()) {
                    navigationViewPager.setCurrentItem(2);
                }
            }

            // With no user token the pager is moved to page 1, the search tab; this runs after the
            // offline check and so wins over it.
            if (SharedPreferencesUtil.getUserToken() == null) {
                navigationViewPager.setCurrentItem(1);
            }
            // getIntExtra returns -1 when the extra is missing, so only intents marked as coming
            // from the channel details activity reach loadSubscribedChannels.
            if (getIntent().getIntExtra("REQUEST_FROM", -1) == Constants.REQUEST_FROM.CHANNELS_DETAIL_ACTVITY) {
                loadSubscribedChannels();

            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onResume", e, getString(R.string.error_prompt_message1), getApplicationContext());
        }

    }

    @Override
    protected void onPause() {
        try {
            super.onPause();

        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onPause", e, getString(R.string.error_prompt_message1), getApplicationContext());
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onStop", e, getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        try {
            /**If the activity is destroyed, current downloads need to be paused.*/
            super.onDestroy();
            if (boundActivity == this) {
                boundActivity = null;
                downloadManager.changeStatesForCurrentDownloads();
                downloadManager.pause();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onDestroy()", e, getApplicationContext());
        }
    }

    /**
     * @return : Bottom tab layout
     */
    public BottomNavigationView getBottomTabLayout() {
        return bottomTabLayout;
    }

    /**
     * Init UI elements
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        bottomTabLayout = findViewById(R.id.bottom_tab_layout);
        Utility.disableShiftMode(bottomTabLayout);
        // getMaxItemCount is the bar's capacity, not the menu's size, so the menu must hold at
        // least that many items for getItem to succeed.
        for (int i = 0; i < bottomTabLayout.getMaxItemCount(); i++) {
            menuItems.add(bottomTabLayout.getMenu().getItem(i));
        }
        navigationViewPager = findViewById(R.id.fragment_pager);

        // Both listeners are attached before the adapter is set, so the page selections that
        // follow already reach onPageSelected.
        bottomTabLayout.setOnNavigationItemSelectedListener(this);
        navigationViewPager.addOnPageChangeListener(this);
        setAdapter();
    }

    /**
     * A ColorStateList takes the first state set that matches. Because all four entries map to
     * gray, the result is gray in every state.
     */
    private ColorStateList customTextColorState() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                Color.GRAY,
                Color.GRAY,
                Color.GRAY,
                Color.GRAY
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Set adapter for navigation view pager
     */
    private void setAdapter() {
        // The order of the addFragment calls fixes the page indexes 0 to 4 used by resetIcons,
        // onPageSelected, onResume (pages 0, 1 and 2) and the logout callbacks (page 4).
        NavigationFragmentsAdapter adapter = new NavigationFragmentsAdapter(getSupportFragmentManager());
        BTKnowledgeFragment knowledgeFragment = new BTKnowledgeFragment();
        BTGlobalSearchFragment searchFragment = new BTGlobalSearchFragment();
        DownloadsFragment downloadsFragment = new DownloadsFragment();
        BTFavoritesFragment favorites = new BTFavoritesFragment();
        SettingsFragment settingsFragment = new SettingsFragment();
        adapter.addFragment(knowledgeFragment);
        adapter.addFragment(searchFragment);
        adapter.addFragment(downloadsFragment);
        adapter.addFragment(favorites);
        adapter.addFragment(settingsFragment);
        navigationViewPager.setAdapter(adapter);
        // A limit of 5 covers all four other pages, so no tab fragment is torn down when the user
        // switches tabs, and getItem casts elsewhere find live fragments.
        navigationViewPager.setOffscreenPageLimit(5);
    }

    /**
     * Looks the pager up when the field is still null, so a caller that runs before initView still
     * gets the view.
     */
    public ViewPager getViewPager() {
        if (this.navigationViewPager == null) {
            navigationViewPager = (ViewPager) findViewById(R.id.fragment_pager);
        }
        return this.navigationViewPager;
    }

    /**
     * Update toolbar title when tab is switched
     *
     * @param title
     */
    public void updateToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void onRequestPreExecute(HttpRequest requestInstance) {

    }

    @Override
    public void onRequestPostExecute(HttpRequest requestInstance) {

    }

    @Override
    public void onRequestProgressUpdate(HttpRequest requestInstance, int progress) {

    }

    @Override
    public void onRequestSuccess(HttpRequest requestInstance) {
        // Only feed details results are handled. The processed object is cast to a JSONObject, and
        // only the first communication is opened; a null or empty list opens nothing.
        if (requestInstance instanceof FeedsDetailsService) {
            BTFeedsResponse mBtFeedsResponse = new BTFeedsResponse((JSONObject) (requestInstance).getProcessedObject());
            if (mBtFeedsResponse.getCommunications() != null && mBtFeedsResponse.getCommunications().size() > 0) {
                BTFeedDetailsActivity.load(this, mBtFeedsResponse.getCommunications().get(0));
            }

        }
    }

    @Override
    public void onRequestFailure(HttpRequest requestInstance, int errorCode, String errorMessage) {

    }

    private void loadSubscribedChannels() {
        try {
            // The flag is cleared before the activity is started, so a repeated call in the same
            // instance does nothing.
            if (shouldLoadSubscribedChannels) {
                shouldLoadSubscribedChannels = false;
                startActivity(new Intent(BTNavigationActivity.this, SubscribedChannelsActivity.class));
            }

        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onMyChannelsClick", e, this);
        }
    }

    @Override
    public void notLoggedUser(MelteLinRequestFragment fragment) {

    }

    @Override
    public void accountNotEnabled(MelteLinRequestFragment fragment, String message, String errorCode) {

    }

    /**
     * The log out request runs from the Settings tab, whose fragment gets the outcome.
     */
    @Override
    public void logoutResponse(LogoutResponse response) {
        ((SettingsFragment) ((NavigationFragmentsAdapter) navigationViewPager.getAdapter()).getItem(4)).logoutResponse(response);
    }

    /**
     * Sent on to the settings fragment at page 4 in the same way as logoutResponse.
     */
    @Override
    public void logoutError(Object response) {
        ((SettingsFragment) ((NavigationFragmentsAdapter) navigationViewPager.getAdapter()).getItem(4)).logoutError(response);
    }
}
