/*
 * Shows one communication with a preview image, a details fragment and playback either through a
 * bound BackgroundPlayService or through a Google Cast session. The communication arrives as a
 * parcelable intent extra. onResume loads the details fragment and asks the server for fresh feed
 * details, and the processing result in onCommunicationProcessed fills response and
 * audienceResponse, which onPlayClick then uses to start the service. The ServiceConnection built
 * in setupPlayback plays the media, inserts the player view and wires the controls, while the
 * service's callbacks drive updateViewStates. Cast session events stop local playback and load the
 * same media on the receiver, and playback positions are stored per communication so both paths
 * can resume where they stopped.
 */
package com.meltelin.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meltelin.BTModels.BTFeedsResponse;
import com.meltelin.Constants;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.DownloadManager;
import com.meltelin.Helper.Utility;
import com.meltelin.Interface.CommunicationTracker;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebServices.BTCalendarEventDetail;
import com.meltelin.WebServices.FeedsDetailsService;
import com.meltelin.Widgets.NetworkStatusIndicator;
import com.meltelin.custom.CustomFullScreenMediaController;
import com.meltelin.custom.dialogs.TwoButtonDialog;
import com.meltelin.custom.dialogs.TwoButtonDialogListener;
import com.meltelin.db.impl.BTCommunicationDBRequest;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.VideoSeekTimeRequest;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.db.model.Cast;
import com.meltelin.db.model.VideoSeekInfo;
import com.meltelin.fragments.CommunicationDetailsFragment;
import com.meltelin.fragments.PlaySpeedControlDialogFragment;
import com.meltelin.http.model.AudienceResponse;
import com.meltelin.http.model.Feed;
import com.meltelin.http.model.Source;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.service.BackgroundPlayService;
import com.meltelin.service.ProcessBTCommunication;
import com.meltelin.volley.MyVolley;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.utils.LogUtil;
import com.midenex.utils.CalendarUtil;
import com.midenex.utils.SharedPreferencesUtil;

import java.net.HttpURLConnection;
import java.util.List;

import net.fortuna.ical4j.model.Calendar;

import org.json.JSONObject;

/**
 * Listens to four sources at once: view clicks, ProcessBTCommunication results,
 * BackgroundPlayService playback events and HttpRequestQueue request status. All of them read and
 * write the same mutable fields (communication, response, binder, mCastSession). A method that
 * swaps one of these, such as loadRelatedCommunication, therefore resets the others as well.
 */
public class BTFeedDetailsActivity extends AppCompatActivity implements View.OnClickListener, ProcessBTCommunication.CommunicationState, BackgroundPlayService.CommunicationListener, IHttpRequestStatusReceiver {

    // Keys for intent parametters
    private static final String INTENT_EXTRA_KEY_COMMUNICATION = "Communication";

    /**
     * Optional extra naming the caller. onShowChannelClick finishes this screen instead of opening
     * a new channel screen when it equals "ChannelDetails".
     */
    private static final String INTENT_EXTRA_KEY_PARENT = "ParentActivity";

    /**
     * Controller of the audio player view, stored by setAudioMediaController or onPlayModeChange.
     * It stays null until one of them runs, which is why closeFullscreenDialog and the fullscreen
     * dialog's touch handler check it before use.
     */
    private CustomFullScreenMediaController audioMediaController;

    // Variables for event video playback
    private BTCommunication communication;
    /**
     * True once processing returned a result without a cast code, or once the survey screen
     * returned RESULT_OK. Every related-communication switch resets it. While it is false and
     * nothing is downloaded, onPlayClick sends the user to the survey instead of playing.
     */
    private boolean seatSaved;
    /**
     * Set when processing returns RegistrationIncomplete and cleared as soon as the registration
     * dialog is shown, so it stays true only when the network was missing at that moment.
     */
    private boolean resitrationIncomplte;
    /**
     * Set by a 503 reply to any request and not cleared anywhere in this class. While it is true,
     * onPlayClick plays downloaded content only.
     */
    private boolean isServerUnavilable;
    /**
     * Created lazily by processCommunication or addToCalenderEvent. Setting its listener to null
     * and dropping it keeps results of an earlier request from reaching this activity.
     */
    private ProcessBTCommunication processCommObj;
    /**
     * response is the current server or download result that playback, casting and tracking read.
     * downloadVCR holds the result stored with a finished download and replaces response when the
     * communication opens locally.
     */
    private ViewCommunicationResponse response, downloadVCR;
    /**
     * Second result of processing. A non-empty URL list switches URL selection into streaming mode
     * (see isStreamingMode).
     */
    private AudienceResponse audienceResponse;

    /**
     * Preview image shown over the player area whenever nothing is playing locally.
     */
    private NetworkImageView preViewImage;
    /**
     * Player view owned by the service. It is null until the service connects, and it is moved
     * between playerContainer and the fullscreen dialog, so it has exactly one parent at a time.
     */
    private View videoView;
    /**
     * Inline parent of videoView inside the 16:9 area sized in initView.
     */
    private LinearLayout playerContainer;

    /**
     * Rebuilt by every call to loadCommunicationDetailsFragment, so this field always points at
     * the fragment added most recently.
     */
    private CommunicationDetailsFragment communicationDetailsFragment;

    // Service Related Variables;
    private ServiceConnection serviceConnection;
    /**
     * Non-null only while local playback is bound. It is set to null when casting takes over, so
     * that saveVideoSeekInfo and updateViewStateForUpcoming treat local playback as gone.
     */
    private BackgroundPlayService.BackgroundPlayBinder binder;

    // Handler to track progress while casting
    private Handler trackingHandler;
    /**
     * Created the first time a cast session starts through initTrackingHandler and kept
     * afterwards. onSessionEnding reports the final remote position through it.
     */
    private CommunicationTracker tracker;

    // Fullscreen variables
    private ImageView mFullScreenIcon;
    /**
     * Created anew by each setupPlayback call. It hosts videoView while the player is fullscreen.
     */
    private Dialog mFullScreenDialog;
    /**
     * Records whether videoView currently sits inside mFullScreenDialog.
     * togglePlayerFullScreenState and every close path rely on it so the view is moved back only
     * once.
     */
    private boolean mPlayerFullscreen;

    //Variables related to Cast Feature
    private MediaRouteButton mediaRouteButton;
    /**
     * Built once by setUpCastButtonState, added in onResume and removed in onStop and onDestroy.
     * It shows or hides the current mediaRouteButton as cast devices appear or disappear.
     */
    private CastStateListener mCastStateListener;
    /**
     * Set in onCreate after setupCastListener has built the listeners, so both listeners exist
     * before onResume registers them.
     */
    private CastContext mCastContext;
    /**
     * Holds the overlay only while it is shown. The dismiss callback sets it back to null.
     */
    private IntroductoryOverlay mIntroductoryOverlay;
    /**
     * Panel holding the cast device name. It is visible only in the chrome_cast_in_progress state.
     */
    private LinearLayout castLayout;

    /**
     * Built in setupCastListener. It moves playback between this device and the receiver as
     * sessions start, resume and end.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener;
    /**
     * First taken from an existing session in onCreate, then replaced in onApplicationConnected.
     * loadRemoteMedia, endCasting and the tracking handler all use it.
     */
    private CastSession mCastSession;

    /**
     * Passed to the details fragment only when it is not empty.
     */
    private String channelTitle = "";

    /**
     * Last remote position in milliseconds reported by mProgressListener. It is stored as the
     * resume point when a cast session ends, and the tracker reports it every cycle.
     */
    private long communicationSeekProgress;
    /**
     * Built in setupRemoteMediaClientProgressListener and added to each session's remote client
     * with a 5000 ms interval.
     */
    private RemoteMediaClient.ProgressListener mProgressListener;

    private PopupWindow mPopupWindow;
    /**
     * Shared download manager instance. downloadCommunication uses it to bind to the download
     * service.
     */
    private DownloadManager downloadManager;

    /*Use this method to load this activity form outside */
    public static void load(Context context, BTCommunication btCommunication) {
        // Puts the communication in the intent as a parcelable extra. onCreate reads it back under
        // the same key.
        Intent intent = new Intent(context, BTFeedDetailsActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_COMMUNICATION, btCommunication);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above, but also records the calling screen for onShowChannelClick.
     */
    public static void load(Context context, BTCommunication btCommunication, String parentActivity) {
        Intent intent = new Intent(context, BTFeedDetailsActivity.class);
        intent.putExtra(INTENT_EXTRA_KEY_COMMUNICATION, btCommunication);
        intent.putExtra(INTENT_EXTRA_KEY_PARENT, parentActivity);
        context.startActivity(intent);
    }

    /**
     * States handed to updateViewStates. related_video_clicked and unknown are routed through
     * updateViewStatesForUnknownVideoState, which compares ordinals, so the order of these
     * constants matters. video_pause has no case there and leaves the views as they are.
     */
    private enum VideoState {
        video_preparing,
        video_ready,
        video_playing,
        video_pause,
        video_stop,
        related_video_clicked,
        chrome_cast_in_progress,
        unknown
    }

    // Initialize the Service
    private void setServiceListener() {
        // Registers this activity for the service's playback callbacks. Before the service
        // connects it does nothing.
        if (binder != null && binder.getService() != null)
            binder.getService().setWebinarListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while building the screen is reported and the activity finishes, because the
        // later methods assume that communication, the views and the cast objects all exist.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.feed_details);
            // Keeps the display awake for as long as this window is showing.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            communication = (BTCommunication) getIntent().getParcelableExtra(INTENT_EXTRA_KEY_COMMUNICATION);

            // Shared instance. It is used only when processing asks for a download.
            downloadManager = DownloadManager.getInstance();

            // Initialise the Activity's UI views.
            initView();

            // initialize the background service for playing the communication
            setupPlayback();

            // A finished download fills response at once. It also marks communication as locally
            // openable and points it at the downloaded file, so playing and casting can work
            // without a server round trip.
            response = isDownloadReadyToPlay();

            // The session and progress listeners must exist before onResume adds them to the
            // CastContext.
            setupCastListener();
            setupRemoteMediaClientProgressListener();

            mCastContext = CastContext.getSharedInstance(this);
            // Picks up a session that is already connected, so that onDestroy and endCasting can
            // end it.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            setUpCastButtonState();

            checkNotificationPermission();

        } catch (Exception exception) {
            exception.printStackTrace();
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreate", exception, this);
            finish();
        }
    }

    /**
     * Only logs whether posting notifications is granted. It never asks for the permission.
     */
    private void checkNotificationPermission() {
        if (getPackageManager().
                checkPermission(android.Manifest.permission.POST_NOTIFICATIONS, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            Log.d("TAG1", "Notification Feed Detail Permission Granted: ");
        } else {
            Log.d("TAG1", "Notification Feed Detail Permission Denied:");
        }
    }

    /**
     * Builds a new details fragment and replaces the previous one in the container. It runs from
     * onResume, after a status change and after a 503 reply.
     */
    private void loadCommunicationDetailsFragment() {

        communicationDetailsFragment = new CommunicationDetailsFragment();
        if (!channelTitle.equals("")) communicationDetailsFragment.setChannelTitle(channelTitle);

        // getStatus must be the name of a CommunicationStatus constant. valueOf throws otherwise,
        // and the caller's catch reports the failure.
        if (communication.getStatusCode() == null)
            communication.setStatusCode(BTCommunication.CommunicationStatus.valueOf(communication.getStatus()));

        communicationDetailsFragment.setCommunication(communication);
        loadFragment(communicationDetailsFragment, CommunicationDetailsFragment.CLASSTAG, false, R.id.video_info_fragment_container);

        NetworkStatusIndicator networkStatusIndicator = findViewById(R.id.network_status);
        // The network indicator informs the fragment directly of connectivity changes.
        networkStatusIndicator.setNetworkConnectivityStatusListner(communicationDetailsFragment);

    }

    @Override
    protected void onResume() {

        // Cast listeners are added here and removed in onStop, so cast callbacks reach only a
        // visible screen.
        try {
            super.onResume();
            if (currentVersion() && mCastContext != null) {
                mCastContext.addCastStateListener(mCastStateListener);
                mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            }

            loadCommunicationDetailsFragment();

            // Asynchronous. The reply arrives in onRequestSuccess, which may replace communication
            // with the server's newer copy.
            getFeedDetails(communication);

            setUpCastButtonState();

            updateViewStateForUpcoming();

            // The local player state comes from the bound service: not paused is shown as playing,
            // paused as paused, and no service as unknown.
            if (videoView != null) {
                if (binder != null && binder.getService() != null) {
                    if (!binder.getService().isPaused()) {
                        updateViewStates(VideoState.video_playing);
                    } else {
                        updateViewStates(VideoState.video_pause);
                    }
                } else {
                    updateViewStates(VideoState.unknown);
                }
            }

            // A connected cast session overrides the local state set just above, because this
            // check runs after it.
            if (mCastContext != null && mCastContext.getSessionManager().getCurrentCastSession() != null) {

                if (mCastContext.getSessionManager().getCurrentCastSession().isConnected()) {
                    updateViewStates(VideoState.chrome_cast_in_progress);
                } else {
                    updateViewStates(VideoState.unknown);
                }

            } else if (videoView == null) {
                updateViewStates(VideoState.unknown);
            }

            Utility.sendScreenToAnalytics(getString(R.string.SCREEN_TAG_DETAILS));

            Utility.sendScreenToFirebaseAnalytics(this, getString(R.string.SCREEN_TAG_DETAILS));

        } catch (Exception exception) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onResume", exception, this);
        }
    }

    @Override
    protected void onStop() {
        // Mirrors onResume: the cast listeners are removed before the activity stops. An
        // IllegalStateException is reported instead of crashing.
        try {
            if (currentVersion() && mCastContext != null) {
                mCastContext.removeCastStateListener(mCastStateListener);
                mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
            }
            super.onStop();
        } catch (IllegalStateException ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onStop", ex, this);
        }

    }

    @Override
    public void onClick(View v) {
        // Two clicks are handled here: the play overlay, and the ExoPlayer fullscreen button wired
        // in initPlaybackButtons.
        try {

            switch (v.getId()) {
                case R.id.play_communication:

                    // Without a user token nothing else runs, and the login prompt is shown.
                    if (SharedPreferencesUtil.getUserToken() == null) {
                        redirectToLogin();
                        return;
                    }

                    // A downloaded communication starts playing at once. The network request below
                    // still runs, and for a download it only copies the stored result into
                    // response.
                    if (isDownloaded()) {
                        onPlayClick();
                    }

                    // For an item that is not downloaded this starts server processing.
                    // onCommunicationProcessed later calls onPlayClick, so playback begins when
                    // the response arrives.
                    if (Utility.isNetworkAvailable(this)) {
                        loadResponseForCurrentCommunication();
                    }

                    break;
                case R.id.exo_fullscreen_button:
                    togglePlayerFullScreenState();
                    break;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick", e, this);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();

            // A connected cast is ended with stopCasting set to true, so the receiver stops
            // playing as well.
            if (mCastContext != null && mCastSession != null && mCastSession.isConnected()) {
                mCastContext.getSessionManager().endCurrentSession(true);
            }

            // The position is saved before stopService runs, while the service can still report
            // it.
            if (binder != null)
                saveVideoSeekInfo();

            // Detaching the processor's listener keeps late results from calling into a destroyed
            // activity.
            if (processCommObj != null && processCommObj.getListener() != null) {
                processCommObj.setListener(null);
                processCommObj = null;
            }

            if (currentVersion() && mCastContext != null) {
                mCastContext.removeCastStateListener(mCastStateListener);
                mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
            }

            stopService();

        } catch (Exception exception) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onDestroy", exception, this);
        }
    }

    public boolean isResitrationIncomplte() {
        return resitrationIncomplte;
    }

    public void setResitrationIncomplte(boolean resitrationIncomplte) {
        this.resitrationIncomplte = resitrationIncomplte;
    }

    // Function to load a fragment in activity container.
    private void loadFragment(Fragment fragment, String tag, boolean addtoBackStack, int containerViewId) {
        // Both branches replace the fragment in the container; addtoBackStack only decides whether
        // Back undoes the change. commitAllowingStateLoss avoids an exception when this runs after
        // the state has been saved, at the cost of losing the change on restore.
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (addtoBackStack) {
                fragmentTransaction.replace(containerViewId, fragment, tag);
                fragmentTransaction.addToBackStack(null);
            } else {
                fragmentTransaction.replace(containerViewId, fragment, tag);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception exception) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::loadFragment", exception, getResources().getString(R.string.error_webinar_play_msg), this);
            // A failed fragment load leaves the screen without details, so the activity closes
            // after the report.
            finish();
        }
    }

    /**
     * Takes the audio player's controller and wires its speed button to the speed dialog. The
     * button is hidden for live communications, and the cast button state is refreshed afterwards.
     */
    public void setAudioMediaController(CustomFullScreenMediaController mediaController) {

        this.audioMediaController = mediaController;
        ImageView mSpeedControlButton = mediaController.getSpeedControlButton();
        mSpeedControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSpeedAction();
            }
        });
        if (communication.getStatusCode() != null && communication.getStatusCode().equals(BTCommunication.CommunicationStatus.live)) {
            mSpeedControlButton.setVisibility(View.GONE);
        }
        setUpCastButtonState();
    }

    /**
     * Fullscreen toggle for the audio player. The controller is stored first so that
     * openFullscreenDialog and closeFullscreenDialog can change its icon.
     */
    public void onPlayModeChange(View v, CustomFullScreenMediaController mediaController) {

        this.audioMediaController = mediaController;
        togglePlayerFullScreenState();
    }

    private void togglePlayerFullScreenState() {
        if (!mPlayerFullscreen)
            openFullscreenDialog();
        else
            closeFullscreenDialog();
    }

    /**
     * A fresh fullscreen dialog is built each time setupPlayback runs. Failures are reported, and
     * the previous dialog, if any, stays in the field.
     */
    private void initFullscreenDialog() {

        try {
            mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                @Override
                public void onBackPressed() {
                    // Back first moves the player view out of the dialog, then super dismisses the
                    // dialog.
                    if (mPlayerFullscreen)
                        closeFullscreenDialog();
                    super.onBackPressed();
                }

                @Override
                protected void onStart() {
                    try {
                        super.onStart();
                    } catch (Exception e) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onStart", e, getContext());
                    }
                }

                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    try {
                        // Any touch on the dialog anchors the audio controller to videoView again
                        // and brings it to the front, shown.
                        if (audioMediaController != null) {
                            audioMediaController.setAnchorView(videoView);
                            audioMediaController.bringToFront();
                            audioMediaController.show();
                        }

                    } catch (Exception e) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onTouchEvent", e, getContext());
                    }
                    return super.onTouchEvent(event);
                }
            };
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::initFullscreenDialog", e, getResources().getString(R.string.error_webinar_play_msg), this);
        }
    }

    /**
     * Requires a bound service and videoView inside playerContainer. The view is detached before
     * addContentView because a view can have only one parent.
     */
    private void openFullscreenDialog() {

        playerContainer.removeView(videoView);

        mFullScreenDialog.addContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Landscape is forced while fullscreen. closeFullscreenDialog sets portrait again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mPlayerFullscreen = true;

        // Video players use the ExoPlayer icon found in initPlaybackButtons. Audio players use the
        // controller's own button, so audioMediaController must already be set.
        if (binder.getService().getmPlayerView() instanceof PlayerView) {
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        } else {
            audioMediaController.getFullScreenImageButton().setImageResource(R.drawable.ic_fullscreen_skrink_audio);
        }

        mFullScreenDialog.show();
    }

    private void closeFullscreenDialog() {

        ((ViewGroup) videoView.getParent()).removeView(videoView);
        // The view goes back into the inline container, whatever frame inside the dialog held it.
        playerContainer.addView(videoView);

        if (binder.getService().getmPlayerView() instanceof PlayerView) {
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
        } else {

            if (audioMediaController != null) {

                audioMediaController.getFullScreenImageButton().setImageResource(R.drawable.ic_fullscreen_expand_audio);

                // The speed button listener and its hiding for live items are applied again in the
                // same way as in setAudioMediaController.
                ImageView mSpeedControlButton = audioMediaController.getSpeedControlButton();
                mSpeedControlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeSpeedAction();
                    }
                });
                if (communication.getStatusCode() != null && communication.getStatusCode().equals(BTCommunication.CommunicationStatus.live)) {
                    mSpeedControlButton.setVisibility(View.GONE);
                }
            }
        }
        mPlayerFullscreen = false;
        // Portrait is restored before the dialog is dismissed, undoing the landscape set in
        // openFullscreenDialog.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFullScreenDialog.dismiss();
    }

    private void initPlaybackButtons() {
        try {

            // Runs after the player view is in place. Only the ExoPlayer view is handled here;
            // audio controls arrive through setAudioMediaController.
            if (binder.getService().getmPlayerView() instanceof PlayerView) {

                PlaybackControlView controller = videoView.findViewById(R.id.exo_controller);
                mFullScreenIcon = controller.findViewById(R.id.exo_fullscreen_icon);
                // From this point mediaRouteButton refers to the button inside the player
                // controller.
                mediaRouteButton = controller.findViewById(R.id.media_route_button);

                // The server response decides the badge: a live communication shows the live
                // badge, and anything else, including a missing response, shows the recorded
                // badge.
                if (response != null && response.getCommunication() != null &&
                        response.getCommunication().getStatus().equals(Feed.FeedStatus.live)) {
                    controller.findViewById(R.id.exo_live).setVisibility(View.VISIBLE);
                    controller.findViewById(R.id.exo_recorded).setVisibility(View.GONE);
                } else {
                    controller.findViewById(R.id.exo_live).setVisibility(View.GONE);
                    controller.findViewById(R.id.exo_recorded).setVisibility(View.VISIBLE);
                }

                FrameLayout mFullScreenButton = controller.findViewById(R.id.exo_fullscreen_button);
                // Routed through onClick, whose exo_fullscreen_button case toggles fullscreen.
                mFullScreenButton.setOnClickListener(this);

                ImageView mSpeedControlButton = controller.findViewById(R.id.playback_icon);
                mSpeedControlButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeSpeedAction();
                    }
                });

                // Same rule as the audio controller: no speed control for a live communication.
                if (communication.getStatusCode() != null && communication.getStatusCode().equals(BTCommunication.CommunicationStatus.live)) {
                    mSpeedControlButton.setVisibility(View.GONE);
                }
                setUpCastButtonState();
            }
        } catch (IllegalStateException exception) {
            // Only an IllegalStateException is caught here. Other exceptions reach the connection
            // callback's catch in setupPlayback.
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::initPlaybackButtons", exception, "Something went wrong.", this);
        }
    }

    private void changeSpeedAction() {
        PlaySpeedControlDialogFragment speedDialog = PlaySpeedControlDialogFragment.newInstance();
        // The binder is passed so the bottom sheet can change the rate of the running service.
        speedDialog.setBackgroundPlayBinder(binder);
        speedDialog.show(getSupportFragmentManager(), "speed_options_bottom_sheet");
    }

    private void setUpCastButtonState() {
        if (currentVersion()) {
            // Connects whichever button mediaRouteButton currently points to with the Cast
            // framework's route selector.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);

            // The button is hidden when no cast device is found or the communication is upcoming.
            // For example, an upcoming item still hides it while devices are present.
            if ((mCastContext != null && CastState.NO_DEVICES_AVAILABLE == mCastContext.getCastState())
                    || communication.getStatusCode() == BTCommunication.CommunicationStatus.upcoming) {
                mediaRouteButton.setVisibility(View.GONE);
            } else {
                mediaRouteButton.setVisibility(View.VISIBLE);
            }

            // Created only once. The callback reads mediaRouteButton when it fires, so it follows
            // whichever button is current, and it does not check the upcoming status.
            if (mCastStateListener == null) mCastStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int newState) {
                    try {
                        if (newState != CastState.NO_DEVICES_AVAILABLE) {
                            mediaRouteButton.setVisibility(View.VISIBLE);
                        } else {
                            mediaRouteButton.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCastStateChanged", ex, "Something went wrong.", getApplicationContext());
                    }
                }
            };
        }
    }

    private boolean currentVersion() {
        // Logs the SDK level and returns true for every level. Each guard that calls this method
        // therefore depends only on its other conditions.
        int currentVer = Build.VERSION.SDK_INT;
        LogUtil.log("Android Vresion", String.valueOf(currentVer));
        return true;
    }

    /**
     * Removes any earlier overlay, then builds the new one in a posted Runnable, so it is created
     * after the current message when the button has been laid out. setSingleTime lets the Cast
     * framework show it only once.
     */
    private void showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        }
        if ((mediaRouteButton != null) && mediaRouteButton.getVisibility() == View.VISIBLE) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                            BTFeedDetailsActivity.this, mediaRouteButton)
                            .setTitleText("Introducing Cast")
                            .setSingleTime()
                            .setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
                                @Override
                                public void onOverlayDismissed() {
                                    mIntroductoryOverlay = null;
                                }
                            })
                            .build();
                    mIntroductoryOverlay.show();
                }
            });
        }
    }

    private void setupRemoteMediaClientProgressListener() {
        mProgressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long progressMs, long durationMs) {
                try {
                    // Only stores the position. It is saved and reported later, when the session
                    // ends and on each tracking tick.
                    communicationSeekProgress = progressMs;
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onProgressUpdated", e, getApplicationContext());
                }
            }
        };
    }

    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                // Logs every end of a session, with its error code, before the cleanup below.
                Log.i("ChromeCast", "onSessionEnded  error: " + error);
                try {
                    // Long.parseLong on the channel ID throws for a non-numeric ID, and the catch
                    // reports it.
                    Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WATCH), getString(R.string.ACTION_STOP_CHROMECAST), communication.getTitle(), Long.parseLong(communication.getChannelID()));
                    onApplicationDisconnected();
                    updateViewStates(VideoState.video_stop);
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSessionEnded", e, "Something went wrong, while playing cast.", getApplicationContext());
                }
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                try {
                    Log.i("ChromeCast", "onSessionResumed  error: ");
                    // onApplicationConnected sets mCastSession, which the progress listener call
                    // on the next line relies on.
                    onApplicationConnected(session);
                    mCastSession.getRemoteMediaClient().addProgressListener(mProgressListener, 5000);

                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSessionResumed", e, "Something went wrong, while playing cast.", getApplicationContext());
                }
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                Log.i("ChromeCast", "onSessionResumeFailed  error: " + error);
                try {
                    // The progress listener is detached only when both the session and its client
                    // exist.
                    if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                        mCastSession.getRemoteMediaClient().removeProgressListener(mProgressListener);
                    }
                    onApplicationDisconnected();
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSessionResumeFailed", e, "Something went wrong, while playing cast.", getApplicationContext());
                }
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {

                Log.i("ChromeCast", "onSessionStarted: ");
                try {

                    // A guest may not cast: the new session ends and the login prompt is shown.
                    if (SharedPreferencesUtil.getUserToken() == null) {
                        endCasting();
                        redirectToLogin();
                        return;
                    }

                    // There are three outcomes. With a response and an item that is not upcoming,
                    // the media loads on the receiver and tracking starts. With no response the
                    // server is asked first, and onCommunicationProcessed later replays this
                    // session as a resume. An upcoming item ends the session.
                    if (response != null && communication.getStatusCode() != BTCommunication.CommunicationStatus.upcoming) {
                        onApplicationConnected(session);
                        mCastSession.getRemoteMediaClient().addProgressListener(mProgressListener, 5000);
                        initTrackingHandler();
                    } else if (response == null) {
                        loadResponseForCurrentCommunication();
                    } else {
                        endCasting();
                    }
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSessionStarted", e, "Something went wrong, while playing cast.", getApplicationContext());
                }
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Log.i("ChromeCast", "onSessionStartFailed  error : " + error);
                try {
                    onApplicationDisconnected();
                    // Only error code 15 leads to the firmware-update dialog. Other codes just
                    // reset the views.
                    if (error == 15) {
                        showPopUpForFirmwareUpdate();
                    }
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSessionStartFailed", e, "Something went wrong, while playing cast.", getApplicationContext());
                }
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Log.i("ChromeCast", "onSessionStarting: ");
                try {
                    // An upcoming item gets a refusal dialog while the session still starts.
                    // onSessionStarted then ends it.
                    if (communication.getStatusCode() == BTCommunication.CommunicationStatus.upcoming) {
                        onTryToPlayUpcoming();
                    }
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSessionStarting", e, "Something went wrong, while playing cast.", getApplicationContext());
                }
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.i("ChromeCast", "onSessionEnding ");
                try {
                    if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                        mCastSession.getRemoteMediaClient().removeProgressListener(mProgressListener);
                    }

                    // communicationSeekProgress is the last remote position and is stored without
                    // conversion, so the next cast resumes from it.
                    saveVideoSeekInfo(communicationSeekProgress);
                    if (tracker != null) {
                        // The tracker exists only if a session reached onSessionStarted with a
                        // response. It gets the final remote position.
                        tracker.startTracking(BTFeedDetailsActivity.this, response, isDownloaded(), null, communicationSeekProgress);
                    }

                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSessionEnding", e, "Something went wrong, while playing cast.", getApplicationContext());
                }
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.i("ChromeCast", "onSessionResuming  sessionId : " + sessionId);
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.i("ChromeCast", "onSessionSuspended  reason : " + reason);
            }

            // Moves playback from this device to the receiver: it leaves fullscreen, saves and
            // stops local playback, shows the device name, then loads the remote media.
            private void onApplicationConnected(CastSession castSession) {

                if (mPlayerFullscreen) {
                    closeFullscreenDialog();
                }

                // The local position is saved before the service is stopped and dropped.
                if (binder != null && binder.getService().getPlayerCurrentPosition() != 0)
                    saveVideoSeekInfo();

                // binder is set to null so that later checks (updateViewStateForUpcoming,
                // saveVideoSeekInfo, onDestroy) see no local player.
                if (binder != null) {
                    binder.stopService();
                    binder = null;
                }

                mCastSession = castSession;
                ((TextView) findViewById(R.id.cast_device_name)).setText("Casting to " + mCastSession.getCastDevice().getFriendlyName());

                // The stored seek position is parsed as an int and passed to the receiver as
                // stored. Without a record the receiver starts at 0.
                final VideoSeekInfo videoSeekInfo = (VideoSeekInfo) DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.GetVideoSeekInfoById(Integer.parseInt(communication.getCommID())));
                if (videoSeekInfo != null) {
                    loadRemoteMedia(Integer.parseInt(videoSeekInfo.getVideo_seek_position()), true);
                } else {
                    loadRemoteMedia(0, true);
                }

                updateViewStates(VideoState.chrome_cast_in_progress);
                // Start-of-cast analytics use the same title and channel ID as the stop event in
                // onSessionEnded.
                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WATCH), getString(R.string.ACTION_START_CHROMECAST), communication.getTitle(), Long.parseLong(communication.getChannelID()));
            }

            private void onApplicationDisconnected() {
                // Reloads the same communication through loadRelatedCommunication, which rebuilds
                // the local player state after the cast ends.
                invalidateOptionsMenu();
                updateViewStates(VideoState.video_stop);
                loadRelatedCommunication(communication);
            }
        };
    }

    private void redirectToLogin() {

        // Only the positive button acts: it opens the login screen. Cancel just closes the dialog.
        Utility.showDialogWithOptions(this, "MelteLin", "In Order to view this webinar you need to Login", "Log in", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoginScreen.load(BTFeedDetailsActivity.this);
            }
        }, null);
    }

    private void showPopUpForFirmwareUpdate() {
        // The positive button opens the Chromecast help page in the in-app web view. The negative
        // listener below only closes the dialog.
        DialogInterface.OnClickListener positiveListner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                launchWebView();
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        };
        Utility.showDialogWithOptions(this, "MelteLin", " Error while casting, make sure you’re using the updated version of the Google Cast Receiver.", "Know More...", "Cancel", positiveListner, negativeListener);

    }

    private void launchWebView() {
        // The URL and title are passed as extras named "URL" and "Title", the same keys
        // loadEditProfilePage uses.
        Intent intent = new Intent(this, BTWebViewActivity.class);
        intent.putExtra("URL", "https://support.google.com/chromecast/answer/7438776");
        intent.putExtra("Title", "Chromecast Help");
        startActivity(intent);
    }

    private void onTryToPlayUpcoming() {
        // Both buttons only close the dialog. The cast session itself is handled in
        // onSessionStarted.
        DialogInterface.OnClickListener positiveListner = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        };
        Utility.showDialogWithOptions(this, "MelteLin", "Upcoming webinars can not be played", "OK", "Cancel", positiveListner, negativeListener);
    }

    private void loadRemoteMedia(int position, boolean autoPlay) {

        // Returns without action when there is no session or remote client, so callers need not
        // check.
        if (mCastSession == null) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            return;
        }

        // A one-shot listener: it removes itself on the first status update and does nothing else.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                try {
                    remoteMediaClient.removeListener(this);
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onProgressUpdated", e, getApplicationContext());
                }
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        });
        // position is the start point handed straight to RemoteMediaClient.load, together with the
        // autoplay flag.
        remoteMediaClient.load(buildMediaInfo(), autoPlay, position);
    }

    private MediaInfo buildMediaInfo() {

        // Requires response with its communication, author and channel. Their titles and the
        // author's name fill the metadata the receiver shows.
        MediaMetadata castedCommMetaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        castedCommMetaData.putString(MediaMetadata.KEY_TITLE, response.getCommunication().getTitle());
        castedCommMetaData.putString(MediaMetadata.KEY_SUBTITLE, response.getCommunication().getAuthor().getName());
        castedCommMetaData.putString(MediaMetadata.KEY_ARTIST, response.getCommunication().getAuthor().getName());
        // The preview image comes from the local communication, not from the server response.
        castedCommMetaData.addImage(new WebImage(Uri.parse(communication.getPreviewImageURL())));
        castedCommMetaData.putString(MediaMetadata.KEY_SERIES_TITLE, response.getChannel().getTitle());
        castedCommMetaData.putString(MediaMetadata.KEY_ALBUM_ARTIST, response.getCommunication().getAuthor().getName());
        castedCommMetaData.putString(MediaMetadata.KEY_ALBUM_TITLE, response.getChannel().getTitle());

        String mMediaUrl = getMediaUrl();

        String channelId = communication.getChannelID();
        String communicationId = communication.getCommID();
        String commSeriesId = communication.getChannelID();
        String commBrand = communication.getCommID();
        // Buffered by default. A live communication is sent as a live stream.
        int streamType = MediaInfo.STREAM_TYPE_BUFFERED;

        if (communication.getStatusCode() == BTCommunication.CommunicationStatus.live) {
            streamType = MediaInfo.STREAM_TYPE_LIVE;
        }

        MediaInfo mediaInfo = null;

        // The content type comes from a substring of the URL, checked in this order. For example,
        // a URL containing both "m3u8" and "mp4" is sent as HLS, and a URL matching none of them
        // leaves mediaInfo null.
        if (mMediaUrl.contains("m3u8")) {
            // getDuration is multiplied by 1000 for setStreamDuration, which takes milliseconds.
            // For example, 1800 becomes 1,800,000.
            mediaInfo = new MediaInfo.Builder(mMediaUrl)
                    .setStreamType(streamType)
                    .setContentType("application/x-mpegurl")
                    .setMetadata(castedCommMetaData)
                    .setStreamDuration(response.getCommunication().getDuration() * 1000)
                    .build();
        } else if (mMediaUrl.contains("mp4")) {

            mediaInfo = new MediaInfo.Builder(mMediaUrl)
                    .setStreamType(streamType)
                    .setContentType("video/mp4")
                    .setMetadata(castedCommMetaData)
                    .setStreamDuration(response.getCommunication().getDuration() * 1000)
                    .build();
        } else if (mMediaUrl.contains("mp3")) {
            mediaInfo = new MediaInfo.Builder(mMediaUrl)
                    .setStreamType(streamType)
                    .setContentType("audio/mpeg3")
                    .setMetadata(castedCommMetaData)
                    .setStreamDuration(response.getCommunication().getDuration() * 1000)
                    .build();
        }

        return mediaInfo;

    }

    protected String getMediaUrl() {
        String mediaUrl;
        // In streaming mode the URL is the first m3u8 entry from the audience response, otherwise
        // a recorded source from response.
        if (isStreamingMode()) {
            mediaUrl = getStreamingMediaUrl(audienceResponse.getUrls());
        } else {
            mediaUrl = getNormalMediaUrl();
        }
        return mediaUrl;
    }


    private void showPlayerViewInContainer(IBinder service) {

        // The binder is kept if it is already set; the service passed in is used only when none is
        // bound.
        if (binder == null) {
            binder = (BackgroundPlayService.BackgroundPlayBinder) service;
        }
        // The player view is created by the service. It is added to playerContainer here, and its
        // absence is reported.
        videoView = binder.getService().getmPlayerView();
        if (videoView != null) {
            playerContainer.addView(videoView);
        } else {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::showPlayerViewInContainer", null, "Something went wrong, while playing webinar.", getApplicationContext());
        }
    }

    private void playCommunication(IBinder service) {

        try {

            // For a download, downloadVCR (set by onPlayClick) becomes response, so the service
            // receives the stored result.
            if (communication.isCanopen()) {
                response = downloadVCR;
            }

            if (binder == null) {
                binder = (BackgroundPlayService.BackgroundPlayBinder) service;
            }

            // A saved position is stored as a string. It is parsed to a long and given to the
            // service as the start point; without a record playback starts at 0.
            VideoSeekInfo videoSeekInfo = (VideoSeekInfo) DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.GetVideoSeekInfoById(Integer.parseInt(communication.getCommID())));

            if (videoSeekInfo != null) {
                binder.play(getCommunicationURL(), this, response, Long.parseLong(videoSeekInfo.getVideo_seek_position()));
                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WATCH), getString(R.string.ACTION_PLAY), communication.getTitle(), Long.parseLong(communication.getChannelID()));
            } else {
                binder.play(getCommunicationURL(), this, response, 0);
                Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WATCH), getString(R.string.ACTION_RESUME), communication.getTitle(), Long.parseLong(communication.getChannelID()));
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::playCommunication", e, getResources().getString(R.string.error_webinar_play_msg), this);
        }
    }

    public void downloadCommunication() {

        // Only logs. It binds to the download service, which does the work.
        Log.d("TAG1", "downloadCommunication: ");

        downloadManager.bindToDownloadService();
    }

    private void playCommunication(ViewCommunicationResponse response, AudienceResponse audienceResponse) {

        try {
            if (response != null) {

                // Only audio and video formats start the service. Other formats, or a null
                // response, leave the screen unchanged.
                if (response.getCommunication().getFormat().equals(Feed.FeedFormat.audio) || (response.getCommunication().getFormat().equals(Feed.FeedFormat.video))) {
                    findViewById(R.id.play_communication).setVisibility(View.GONE);
                    preViewImage.setVisibility(View.VISIBLE);
                    playerContainer.setVisibility(View.VISIBLE);
                    initBackgroundService();
                }
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::playCommunication", e, getResources().getString(R.string.error_webinar_play_msg), this);
        }
    }

    private void initBackgroundService() {

        // The service is both started and bound with the connection from setupPlayback, so that
        // connection must exist before this runs. A started service keeps running until
        // stopService asks it to stop.
        Intent serviceIntent = new Intent(this, BackgroundPlayService.class);
        // The custom action sent with the start request.
        serviceIntent.setAction("com.player.knowledge.action.startforeground");
        startService(serviceIntent);

        this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopService() {
        // Asks the bound service to stop. binder itself is left set.
        if (binder != null) {
            binder.stopService();
        }
    }

    private String getCommunicationURL() {
        String url;
        // A download plays from its local path, set by isDownloadReadyToPlay. Otherwise the same
        // streaming-or-recorded choice as getMediaUrl applies.
        if (communication.isCanopen()) {
            url = communication.getVideoURL();
        } else {
            if (isStreamingMode()) {
                url = getStreamingMediaUrl(audienceResponse.getUrls());
            } else {
                url = getNormalMediaUrl();
            }
        }
        return url;
    }

    private String getStreamingMediaUrl(List<String> urlList) {

        // Returns the first URL containing "m3u8", or null when the list is null, empty or has no
        // such entry.
        if (urlList != null && !urlList.isEmpty()) {
            for (String URL : urlList) {
                if (URL.contains("m3u8")) {
                    return URL;
                }
            }
        }
        return null;
    }

    private boolean isStreamingMode() {
        // True exactly when the audience response carries at least one URL.
        if (audienceResponse != null && audienceResponse.getUrls() != null && !audienceResponse.getUrls().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    private String getNormalMediaUrl() {
        //Picks the first source with an http URL, falling back to the recorded media URL.
        int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
        int resolution = 0;
        Source selectedSource = null;
        for (Source source : response.getRecordedState().getSources()) {
            // Each source's media string is reduced to the integer after its colon; for example,
            // "(w: 720)" gives 720. Every source is parsed, so one without a colon or a number
            // throws, and the caller's catch reports it.
            int sourceWidth = Integer.valueOf(source.getMedia().replace("(", "").replace(")", "").split(":")[1].trim());
            if (selectedSource == null && source.getSrc().contains("http")) {
                resolution = sourceWidth;
                selectedSource = source;
            } else if (selectedSource != null) {
                resolution = Integer.valueOf(selectedSource.getMedia().replace("(", "").replace(")", "").split(":")[1].trim());
            }
        }
        if (selectedSource != null) {
            return selectedSource.getSrc();
        } else {
            // Used when no source URL contains "http". It needs a recorded media entry in
            // response.
            return response.getRecordedState().getMedia().getUrl();
        }
    }

    //Function to load screen to edit user profile.
    public void completeRegistrationAction() {
        // Only the positive button acts: it opens the profile page and then cancels the dialog.
        TwoButtonDialog twoButtonDialog = new TwoButtonDialog(this, getString(R.string.msg_reg_details_title), getString(R.string.msg_reg_details_body), getString(R.string.msg_reg_details_positive), getString(R.string.cancel_));
        twoButtonDialog.setListener(new TwoButtonDialogListener() {
            @Override
            public void positiveButton(TwoButtonDialog dialog) {
                try {
                    loadEditProfilePage();
                    dialog.cancel();
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::completeRegistrationAction", e, getApplicationContext());
                }
            }

            @Override
            public void negativeButton(TwoButtonDialog dialog) {

            }

            @Override
            public void onCancel(TwoButtonDialog dialog) {

            }
        });
        twoButtonDialog.show();
    }

    private void loadEditProfilePage() {
        // Opens the profile URL from resources in the in-app web view.
        Intent intent = new Intent(this, BTWebViewActivity.class);
        intent.putExtra("URL", getString(R.string.url_profile));
        intent.putExtra("Title", "Knowledge Feed");
        startActivity(intent);
    }

    public void loadSurveyScreen(ViewCommunicationResponse viewCommunicationResponse) {
        // The channel and communication IDs are parsed to int. The result returns in
        // onActivityResult with SURVEY_ACTVITY_REQUEST_CODE.
        SurveyActivity.loadNoAnimation(Constants.REQUEST_CODE.SURVEY_ACTVITY_REQUEST_CODE, this, viewCommunicationResponse, Integer.parseInt(communication.getChannelID()), Integer.parseInt(communication.getCommID()), false);
    }

    private void initView() {

        RelativeLayout container = findViewById(R.id.aspect_parent);
        float padding = Utility.dipToPixels(0);
        // The player area is sized to 16:9 of the screen width. For example, a width of 1080 px
        // gives (int)(1080 × 0.5625) = 607 px of height.
        double aspectRatio = 9.0 / 16.0;
        float width = (Utility.getScreenWidth() - padding);
        int height = (int) (width * aspectRatio);

        container.getLayoutParams().height = height;
        container.requestLayout();

        // The top-bar cast button is the first button mediaRouteButton points to.
        mediaRouteButton = (MediaRouteButton) findViewById(R.id.activity_top_media_route_button);
        castLayout = (LinearLayout) findViewById(R.id.cast_layout);

        preViewImage = findViewById(R.id.thumb);
        preViewImage.setDefaultImageResId(R.drawable.noimage);
        setPreviewImage();
        //Set click Lisiner for the Image view(play).
        findViewById(R.id.play_communication).setOnClickListener(this);
        // Assigned here because setupPlayback, which runs right after initView in onCreate,
        // removes views from this container.
        playerContainer = findViewById(R.id.player_container);
    }

    //Function to set image of the current event in the image view.
    private boolean setPreviewImage() {

        // A missing or empty URL clears the image and shows the default drawable. The return value
        // tells whether a URL was set.
        if (communication.getPreviewImageURL() == null || communication.getPreviewImageURL().isEmpty()) {
            preViewImage.setImageUrl(null, getCommunicationImageLoader());
            preViewImage.setDefaultImageResId(R.drawable.noimage);
            return false;
        } else {
            preViewImage.setImageUrl(communication.getPreviewImageURL(), getCommunicationImageLoader());
            return true;
        }
    }

    private ImageLoader getCommunicationImageLoader() {
        // Starts a request for the preview URL with a listener that shows the default drawable
        // both while loading and on error, then returns the shared loader that NetworkImageView
        // needs.
        ImageLoader mImageLoader = MyVolley.getImageLoader();
        mImageLoader.get(communication.getPreviewImageURL(), ImageLoader.getImageListener(preViewImage, R.drawable.noimage, R.drawable.noimage));
        return mImageLoader;
    }

    private void updateViewStates(VideoState vidState) {

        // A null state, and video_pause, which has no case here, leave the views unchanged.
        if (vidState != null) {

            switch (vidState) {

                // After the reset, the top-bar cast button becomes mediaRouteButton again.
                case related_video_clicked:
                    updateViewStatesForUnknownVideoState(vidState.ordinal());
                    mediaRouteButton = (MediaRouteButton) findViewById(R.id.activity_top_media_route_button);
                    break;

                case unknown:
                    updateViewStatesForUnknownVideoState(6);
                    break;

                case video_playing:
                    // Only the player stays visible; the preview, progress bar, play overlay and
                    // cast panel are hidden.
                    findViewById(R.id.progressBarPlay).setVisibility(View.GONE);
                    preViewImage.setVisibility(View.GONE);
                    playerContainer.setVisibility(View.VISIBLE);
                    findViewById(R.id.play_communication).setVisibility(View.GONE);
                    castLayout.setVisibility(View.GONE);

                    break;

                // Shows the preview again, hides the end indicator and puts back the top-bar cast
                // button, whose visibility is checked again.
                case video_stop:

                    findViewById(R.id.progressBarPlay).setVisibility(View.GONE);
                    preViewImage.setVisibility(View.VISIBLE);
                    playerContainer.setVisibility(View.GONE);

                    if (communication.getStatusCode() == BTCommunication.CommunicationStatus.upcoming) {
                        findViewById(R.id.play_communication).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.play_communication).setVisibility(View.VISIBLE);
                    }
                    castLayout.setVisibility(View.GONE);
                    findViewById(R.id.end_of).setVisibility(View.GONE);

                    mediaRouteButton = (MediaRouteButton) findViewById(R.id.activity_top_media_route_button);
                    setUpCastButtonState();
                    break;

                case video_preparing:
                    findViewById(R.id.progressBarPlay).setVisibility(View.VISIBLE);
                    preViewImage.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the container's space while the player
                    // prepares behind the preview.
                    playerContainer.setVisibility(View.INVISIBLE);
                    findViewById(R.id.play_communication).setVisibility(View.GONE);
                    castLayout.setVisibility(View.GONE);
                    // The top-bar cast button is hidden directly by ID, whichever button
                    // mediaRouteButton points to.
                    findViewById(R.id.activity_top_media_route_button).setVisibility(View.GONE);
                    break;

                case video_ready:
                    findViewById(R.id.progressBarPlay).setVisibility(View.GONE);
                    preViewImage.setVisibility(View.VISIBLE);
                    playerContainer.setVisibility(View.GONE);
                    // For an upcoming communication the play button is hidden after playback
                    // finishes, and for any other it is shown, matching the rule used in
                    // video_stop.
                    if (communication.getStatusCode() == BTCommunication.CommunicationStatus.upcoming) {
                        findViewById(R.id.play_communication).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.play_communication).setVisibility(View.VISIBLE);
                    }
                    castLayout.setVisibility(View.GONE);
                    mediaRouteButton = (MediaRouteButton) findViewById(R.id.activity_top_media_route_button);
                    setUpCastButtonState();
                    break;

                case chrome_cast_in_progress:
                    // The cast panel replaces the player. mediaRouteButton now points to the
                    // panel's button with the cast logo, so setUpCastButtonState acts on that
                    // button.
                    findViewById(R.id.progressBarPlay).setVisibility(View.GONE);
                    preViewImage.setVisibility(View.GONE);
                    playerContainer.setVisibility(View.GONE);
                    findViewById(R.id.play_communication).setVisibility(View.GONE);
                    findViewById(R.id.activity_top_media_route_button).setVisibility(View.GONE);
                    castLayout.setVisibility(View.VISIBLE);
                    mediaRouteButton = (MediaRouteButton) findViewById(R.id.activity_media_route_button);
                    mediaRouteButton.setRemoteIndicatorDrawable(ContextCompat.getDrawable(this, R.drawable.chrome_cast_logo_2));
                    findViewById(R.id.end_of).setVisibility(View.VISIBLE);
                    setUpCastButtonState();
                    break;
            }
        }
    }

    //This function updates the state of View whenever Unknown State of Video is changed.
    // This change is reflected on UI on screen.
    private void updateViewStatesForUnknownVideoState(int unknown) {

        //This reset the state of UI to its defualt value.
        if (unknown == VideoState.unknown.ordinal()) {

            // For the unknown state, the reset runs only when a service is bound but has no player
            // view yet.
            if (binder != null && binder.getService() != null && binder.getService().getmPlayerView() == null) {
                updateVideoState();
            }
        }

        //This reset the state of UI to its defualt value when a related video is clicked.
        if (unknown == VideoState.related_video_clicked.ordinal()) {
            // A related-communication switch always resets the views.
            updateVideoState();
        }
    }

    private void updateVideoState() {
        // Starts from the idle layout: preview shown, player hidden but keeping its space, cast
        // panel gone.
        preViewImage.setVisibility(View.VISIBLE);

        playerContainer.setVisibility(View.INVISIBLE);
        castLayout.setVisibility(View.GONE);

        if (communication.getStatusCode() == null) {
            communication.setStatusCode(BTCommunication.CommunicationStatus.valueOf(communication.getStatus()));
        }
        if (communication.getStatusCode() != null) {
            // Upcoming and processing items get no play button, while live and recorded items show
            // it. Any other status leaves the button as it was.
            switch (communication.getStatusCode()) {
                case upcoming:
                case processing:
                    findViewById(R.id.progressBarPlay).setVisibility(View.GONE);
                    findViewById(R.id.play_communication).setVisibility(View.GONE);
                    castLayout.setVisibility(View.GONE);
                    break;
                case live:
                case recorded:
                    findViewById(R.id.play_communication).setVisibility(View.VISIBLE);
                    castLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void addToCalenderEvent(BTCommunication communication) {
        // Shares the lazily created processor with processCommunication. The summary arrives in
        // onCommunicationSummary, which inserts the calendar event.
        if (processCommObj == null) {
            processCommObj = new ProcessBTCommunication(this);
            processCommObj.setListener(this);
        }

        processCommObj.getCommunicationSummary(communication);
    }

    public void processCommunication(boolean isCalenderUpdate) {
        // Does nothing for a guest. Results come back through onCommunicationProcessed, onError or
        // onCommunicationDownload.
        if (SharedPreferencesUtil.getUserToken() == null) return;

        if (processCommObj == null) {
            processCommObj = new ProcessBTCommunication(this);
            processCommObj.setListener(this);
        }
        processCommObj.playCommuncation(communication, isCalenderUpdate);
    }

    private void onPlayClick() {

        // The checks run in order and the first match wins. During maintenance only a download
        // plays. Otherwise, with no saved seat the survey opens, and with an incomplete
        // registration the profile prompt shows. After that a download plays locally, or network
        // playback uses response. For example, seatSaved false with no download opens the survey
        // even when registration is also incomplete.
        try {

            // Queries the downloads table again, which also points communication at the local
            // file.
            downloadVCR = isDownloadReadyToPlay();

            if (isServerUnavilable && downloadVCR != null) {
                initBackgroundService();
                setupPlayback();
            } else if (isServerUnavilable && downloadVCR == null) {
                Utility.showDialogWithOptions(this, "Maintenance break", "Only downloaded content can play during maintenance.", "Ok", null, null, null);
            } else if (!seatSaved && downloadVCR == null) {
                showSurveyActivity();
            } else if (resitrationIncomplte && downloadVCR == null) {
                if (Utility.isNetworkAvailable(this)) {
                    completeRegistrationAction();
                    resitrationIncomplte = false;
                } else
                    Utility.showErrorDialogNetworkNotAvailable(this);
            } else {
                if (downloadVCR != null && communication.getVideoURL() != null) {
                    initBackgroundService();
                    setupPlayback();
                } else {
                    if (Utility.isNetworkAvailable(this)) {

                        // With no response yet, processing starts. playCommunication below then
                        // does nothing for the null response, and the processed result calls
                        // onPlayClick again.
                        if (response == null) {
                            processCommunication(false);
                        }

                        playCommunication(response, audienceResponse);
                    } else
                        Utility.showErrorDialogNetworkNotAvailable(this);
                }
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onPlayClick", e, getResources().getString(R.string.error_webinar_play_msg), this);
        }
    }

    private void showSurveyActivity() {
        // The survey needs response and the network; offline, only the network error dialog shows.
        if (Utility.isNetworkAvailable(this)) {
            loadSurveyScreen(response);
        } else
            Utility.showErrorDialogNetworkNotAvailable(this);
    }


    private ViewCommunicationResponse isDownloadReadyToPlay() {

        // Looks the download up by channel and communication ID, and only a finished download
        // counts. As a side effect it points communication at the downloaded file and marks it
        // openable, which getCommunicationURL and playCommunication read.
        if (communication != null) {

            Cast downloadItem = (Cast) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByChannelAndCommunication(Long.parseLong(communication.getChannelID()), Long.parseLong(communication.getCommID())));
            if (downloadItem != null && downloadItem.getDownloaded() == Cast.DownloadState.downloaded) {

                communication.setVideoURL(downloadItem.getDestination());
                communication.setCanopen(true);
                return downloadItem.getVcr();
            }
        }
        return null;
    }

    private boolean isDownloaded() {

        // The same lookup without side effects. onClick and the tracker calls use it.
        if (communication != null) {

            Cast downloadItem = (Cast) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByChannelAndCommunication(Long.parseLong(communication.getChannelID()), Long.parseLong(communication.getCommID())));
            if (downloadItem != null && downloadItem.getDownloaded() == Cast.DownloadState.downloaded) {
                return true;
            }
        }
        return false;
    }


    public void loadRelatedCommunication(BTCommunication communication) {

        // Switches the screen to another (or the same) communication. The old service stops, the
        // seat flag resets, details are requested, the preview and views reset, a fresh
        // ServiceConnection is built, any cast ends, the pending processor is detached and
        // response is cleared.
        stopService();
        seatSaved = false;
        this.communication = communication;

        // The reply is matched by ID in onRequestSuccess, so a late reply for the previous
        // communication is ignored.
        getFeedDetails(communication);

        preViewImage.setDefaultImageResId(R.drawable.noimage);
        setPreviewImage();
        updateViewStates(VideoState.related_video_clicked);

        setupPlayback();

        endCasting();

        if (processCommObj != null && processCommObj.getListener() != null) {
            processCommObj.setListener(null);
            processCommObj = null;
        }

        // Cleared last, so the next play or cast start asks the server again.
        response = null;

        setUpCastButtonState();

        updateViewStateForUpcoming();
    }

    private void updateViewStateForUpcoming() {
        // The play button is forced visible only when the item is not upcoming, nothing is bound
        // locally and no cast session is connected. Otherwise its visibility is left to the other
        // state updates.
        if (communication.getStatusCode() == null) {
            communication.setStatusCode(BTCommunication.CommunicationStatus.valueOf(communication.getStatus()));
        }

        if (communication.getStatusCode() == BTCommunication.CommunicationStatus.upcoming || binder != null || (mCastContext != null && mCastContext.getSessionManager().getCurrentCastSession() != null && mCastContext.getSessionManager().getCurrentCastSession().isConnected()))
            return;

        findViewById(R.id.play_communication).setVisibility(View.VISIBLE);
    }

    public void loadResponseForCurrentCommunication() {

        // Detaching an earlier processor drops its pending result, and response is cleared so that
        // no stale result is used.
        if (processCommObj != null && processCommObj.getListener() != null) {
            processCommObj.setListener(null);
            processCommObj = null;
            response = null;
        }

        ViewCommunicationResponse downloadResponse = isDownloadReadyToPlay();

        if (downloadResponse == null) {

            // The progress bar shows only when the network is available. processCommunication is
            // called either way.
            if (Utility.isNetworkAvailable(this))
                communicationDetailsFragment.showProgressBar();

            processCommunication(false);
        } else {
            response = downloadResponse;
        }
    }

    private void endCasting() {

        // Acts only on a connected session. Afterwards the views return to the stopped state with
        // the top-bar cast button.
        if (mCastContext != null && mCastSession != null && mCastSession.isConnected()) {

            mCastContext.getSessionManager().endCurrentSession(true);

            updateViewStates(VideoState.video_stop);
            mediaRouteButton = (MediaRouteButton) findViewById(R.id.activity_top_media_route_button);
            setUpCastButtonState();
        }
    }


    // Funtion to handle the back button click on Communication Detail screen..

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity. The position is then saved while binder
        // still points at the service, and the service is stopped last.
        try {
            super.onBackPressed();
            saveVideoSeekInfo();

            if (binder != null) {
                binder.stopService();
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onBackPressed", e, "Something went wrong.", this);
        }
    }

    /*  ###################       ProcessBTCommunication   START                       ###################    */

    //Communication Summary request Failed.
    @Override
    public void onError(int error, final String errorMessage, Exception e) {
        try {

            // A failed request hides the progress bar shown by loadResponseForCurrentCommunication
            // and keeps any local position.
            communicationDetailsFragment.hideProgressBar();
            saveVideoSeekInfo();
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onError", ex, this);
        }
    }

    //Communication Summary request Executed and got the response of Communication summary.
    @Override
    public void onCommunicationSummary(Feed feed) {
        try {
            // Result of addToCalenderEvent: the returned feed is written to the device calendar.
            CalendarUtil.insertCalenderEvent(feed, this);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCommunicationSummary", e, this);
        }
    }

    //Communication Processed and got the Watch URL.
    @Override
    public void onCommunicationProcessed(ViewCommunicationResponse viewCommunicationResponse, ViewCommunicationResponse.CastCode castCode, AudienceResponse audienceResponse) {
        try {

            // Every processing result ends the progress bar started in
            // loadResponseForCurrentCommunication.
            communicationDetailsFragment.hideProgressBar();

            if (castCode == null && viewCommunicationResponse != null) {
                // seatSaved becomes true only once the communication has been processed successfully.
                seatSaved = true;
                communicationDetailsFragment.getRelatedFeedsAdapter().notifyDataSetChanged();
                this.response = viewCommunicationResponse;
                this.audienceResponse = audienceResponse;

                // A live or recorded item starts playing at once. If a cast session exists, it is
                // replayed as a resume; otherwise playback is local. For an upcoming item the seat
                // confirmation toast is the only outcome.
                if (communication.getStatus().equals(BTCommunication.CommunicationStatus.live.name()) || communication.getStatus().equals(BTCommunication.CommunicationStatus.recorded.name())) {

                    if (mCastContext != null && mCastContext.getSessionManager().getCurrentCastSession() != null) {
                        mSessionManagerListener.onSessionResumed(mCastContext.getSessionManager().getCurrentCastSession(), true);
                    } else {
                        onPlayClick();
                    }

                } else if (communication.getStatus().equals(BTCommunication.CommunicationStatus.upcoming.name())) {

                    seatComfirmedFeedbackMessage();
                }
            } else if (castCode != null) {
                // Any cast code ends casting and keeps the returned response, which the survey
                // screen receives.
                endCasting();
                response = viewCommunicationResponse;

                // Cast codes other than these two only end casting.
                switch (castCode) {
                    case SurveysToComplete:
                        showSurveyActivity();
                        break;
                    case RegistrationIncomplete:
                        resitrationIncomplte = true;
                        if (Utility.isNetworkAvailable(this)) {
                            completeRegistrationAction();
                            resitrationIncomplte = false;
                        } else
                            Utility.showErrorDialogNetworkNotAvailable(this);
                        break;
                }
            }
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCommunicationProcessed", ex, this);
        }
    }

    @Override
    public void onCommunicationDownload(ViewCommunicationResponse viewCommunicationResponse) {
        try {
            // The response is not used here. Only the download service binding starts.
            downloadCommunication();
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCommunicationDownload", ex, this);
        }

    }

    //BACKGROUND PLAY SERVICE LISTENER , relative to current communication

    @Override
    public void onCommunicationFinished() {
        try {
            // After a full play the stored position is deleted, so the next play starts at 0. A
            // fresh connection is prepared before the old service stops.
            deleteVideoSeekInfoRecord();
            if (mPlayerFullscreen)
                closeFullscreenDialog();
            setupPlayback();
            updateViewStates(VideoState.video_ready);
            stopService();
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCommunicationFinished", ex, this);
        }
    }

    @Override
    public void onCommunicationError(String error) {
        try {
            // The position is kept before the error is reported, so a later play can resume.
            saveVideoSeekInfo();
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::onCommunicationError", null, DiagnosisManager.Action.prompt_debug_user, error, getResources().getString(R.string.error_webinar_play_msg), this);
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCommunicationError", ex, this);
        }
    }

    @Override
    public void onVideoPreparing() {

        try {
            // Shows the progress bar over the preview until onVideoStart.
            updateViewStates(VideoState.video_preparing);
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onVideoPreparing", ex, this);
        }
    }

    @Override
    public void onVideoStart() {
        try {

            // The position is saved each time playback starts, in addition to the saves on stop,
            // error, back and destroy.
            saveVideoSeekInfo();
            updateViewStates(VideoState.video_playing);
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onVideoPreparing", ex, this);
        }
    }

    @Override
    public void onVideoPause() {
        // Analytics only. The views do not change on pause.
        Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_WATCH), getString(R.string.ACTION_PAUSE), communication.getTitle(), Long.parseLong(communication.getChannelID()));
    }

    @Override
    public void onVideoStopped() {
        // Saves the position, leaves fullscreen, shows the stopped state and prepares a new
        // connection for the next play.
        try {
            saveVideoSeekInfo();
            if (mPlayerFullscreen)
                closeFullscreenDialog();
            updateViewStates(VideoState.video_stop);
            setupPlayback();
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onVideoStopped", ex, this);
        }
    }

    private void saveVideoSeekInfo() {
        // Skipped for live items and when no service is bound. The position is multiplied by 1000
        // before storing and is written only when above 0. Once it is within 5 of the
        // communication's duration the record is deleted; for example, duration 600 and position
        // 596 leaves no record.
        if (binder != null && binder.getService() != null && communication.getStatusCode() != BTCommunication.CommunicationStatus.live) {

            VideoSeekInfo videoSeekInfo = new VideoSeekInfo();
            videoSeekInfo.setCommunicationId(Long.parseLong(communication.getCommID()));
            videoSeekInfo.setVideo_seek_position(String.valueOf(binder.getService().getPlayerCurrentPosition() * 1000L));

            if (binder.getService().getPlayerCurrentPosition() > 0) {
                DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.AddVideoSeekInfo(videoSeekInfo));
            }

            if (binder.getService().getPlayerCurrentPosition() >= communication.getDuration() - 5) {
                deleteVideoSeekInfoRecord();
            }
        }
    }

    private void saveVideoSeekInfo(long currentPosition) {

            // Stores the given cast position as it is, with no live or zero check.
            VideoSeekInfo videoSeekInfo = new VideoSeekInfo();
            videoSeekInfo.setCommunicationId(Long.parseLong(communication.getCommID()));
            videoSeekInfo.setVideo_seek_position(String.valueOf(currentPosition));
            DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.AddVideoSeekInfo(videoSeekInfo));
    }

    private void deleteVideoSeekInfoRecord() {

        // The record is looked up first, so removal runs only when one exists.
        VideoSeekInfo videoSeekInfo = (VideoSeekInfo) DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.GetVideoSeekInfoById(Integer.parseInt(communication.getCommID())));
        if (videoSeekInfo != null) {
            DBUtilExecuter.executeDBRequest(new VideoSeekTimeRequest.RemoveVideoSeekInfo((int) videoSeekInfo.getCommunicationId()));
        }
    }

    private void setupPlayback() {

        initFullscreenDialog();
        playerContainer.removeView(videoView);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

                try {
                    // binder is set before playCommunication, so the null checks there keep this
                    // binder.
                    binder = (BackgroundPlayService.BackgroundPlayBinder) iBinder;
                    playCommunication(iBinder);
                    showPlayerViewInContainer(iBinder);
                    setServiceListener();
                    initPlaybackButtons();
                } catch (Exception ex) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onVideoStopped", ex, getApplicationContext());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
    }

    //START AND STOP TRACKING HANDLING FOR THE CAST
    private void initTrackingHandler() {

        // One tracker is kept across sessions. The first call reports the start of casting with
        // position -1.
        if (tracker == null) {
            tracker = new CommunicationTracker();
        }

        tracker.startTracking(this, response, isDownloaded(), null, -1);

        final Activity activity = this;

        // Runs on the main looper every 500 ms while the session is connected and response is set.
        // Every 120 ticks, about 60 s, it reports communicationSeekProgress. When the session
        // drops it removes pending messages and stops.
        trackingHandler = new Handler() {

            int updateInterval = 120;
            int count;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mCastSession != null && mCastSession.isConnected() && response != null) {

                    if (count == updateInterval) {
                        count = 0;
                        tracker.startTracking(activity, response, isDownloaded(), null, communicationSeekProgress);
                    }
                    count++;
                    sendEmptyMessageDelayed(0, 500);
                } else {
                    removeMessages(0);
                }
            }
        };

        // The first tick runs at once and starts the 500 ms cycle.
        trackingHandler.sendEmptyMessage(0);
    }

    @Override
    public void onRequestPreExecute(HttpRequest httpRequest) {

    }

    @Override
    public void onRequestSuccess(HttpRequest httpRequest) {

        try {
            // The same receiver serves feed-detail and calendar requests, told apart by request
            // type.
            if (httpRequest instanceof FeedsDetailsService) {

                BTFeedsResponse btFeedsResponse = new BTFeedsResponse((JSONObject) httpRequest.getProcessedObject());
                // Applied only when the first returned communication has the current ID, so a
                // reply for a communication the user has left is ignored.
                if (btFeedsResponse.getCommunications() != null && btFeedsResponse.getCommunications().size() > 0 && btFeedsResponse.getCommunications().get(0).getCommID().equals(communication.getCommID())) {

                    BTCommunication.CommunicationStatus prevStatusCode = communication.getStatusCode();
                    BTCommunication prevCom = communication;
                    communication = btFeedsResponse.getCommunications().get(0);
                    // The server copy replaces communication but keeps the campaign fields of the
                    // old one.
                    communication.setUtmCampaign(prevCom.getUtmCampaign());
                    communication.setUtmTerm(prevCom.getUtmTerm());
                    communication.setUtmContent(prevCom.getUtmContent());

                    // A status change reloads the details. A switch to live also resets playback
                    // through loadRelatedCommunication, whose new details request finds the same
                    // status and takes the else branch, so the refresh does not repeat.
                    if (prevStatusCode != communication.getStatusCode()) {

                        loadCommunicationDetailsFragment();

                        if (communication.getStatusCode() == BTCommunication.CommunicationStatus.live) {
                            loadRelatedCommunication(communication);
                        }

                        // The cached copy in the database gets the new status too, if one exists.
                        BTCommunication btCommunication = (BTCommunication) DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.GetCommunicationsByCommunicationID(Integer.parseInt(communication.getCommID())));

                        if (btCommunication != null) {
                            btCommunication.setStatus(communication.getStatus());
                            DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.UpdateCommunicationInfo(btCommunication));
                        }
                    } else {

                        // With an unchanged status and no saved seat, the related list is
                        // refreshed.
                        if (!seatSaved) {
                            communicationDetailsFragment.getRelatedFeedsAdapter().notifyDataSetChanged();
                            showSurveyInformativeDialogue();
                        }
                    }
                }
            }

            if (httpRequest instanceof BTCalendarEventDetail) {
                // The calendar reply is an iCal stream, parsed and then inserted under the current
                // communication ID.
                Calendar calendar = CalendarUtil.getCalendarEventDetails(
                        ((BTCalendarEventDetail) httpRequest).getCalendarInputStream());

                CalendarUtil.insertCalenderEvent(this, communication.getCommID(), calendar);

                if (communicationDetailsFragment != null) {
                    communicationDetailsFragment.hideProgressBar();
                }
            }

            // Runs after either kind of reply, because either may have changed the status.
            updateViewStateForUpcoming();
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onRequestSuccess", e, this);
        }
    }

    @Override
    public void onRequestProgressUpdate(HttpRequest httpRequest, int i) {

    }

    @Override
    public void onRequestFailure(HttpRequest httpRequest, int errorCode, String errorMsg) {

        // 503: service unavailable
        if (errorCode == HttpURLConnection.HTTP_UNAVAILABLE){
            isServerUnavilable = true;
            loadCommunicationDetailsFragment();
        }

        if (communicationDetailsFragment != null){
            communicationDetailsFragment.hideProgressBar();
        }

        // A full request queue shows the heavy-traffic message.
        if (errorCode == HttpRequestQueue.QUEUE_OVERFLOW_ERROR_CODE) {
            DiagnosisManager.ReportErrorWithPrompt(getString(R.string.msg_heavy_traffic_error), null, this, errorCode);
        }
    }

    @Override
    public void onRequestPostExecute(HttpRequest httpRequest) {

    }

    public boolean isServerUnavilable() {
        return isServerUnavilable;
    }

    public void setServerUnavilable(boolean serverUnavilable) {
        isServerUnavilable = serverUnavilable;
    }

    public boolean isSeatSaved() {
        return seatSaved;
    }

    public void setSeatSaved(boolean seatSaved) {
        this.seatSaved = seatSaved;
    }

    public ViewCommunicationResponse getResponse() {
        return response;
    }

    //Add to Calendar
    public void onAddtoCalenderClick(View view) {

        // The analytics event is sent before the login check, so guests are counted too.
        try {
            Utility.sendEventToAnalytics(getString(R.string.EVENT_CATEGORY_REMINDERS), getString(R.string.ACTION_ADD_TO_CALENDAR), communication.getTitle(), Long.parseLong(communication.getChannelID()));

            if (SharedPreferencesUtil.getUserToken() != null)
                getCalendarEventDetail(communication);
            else {
                final BTFeedDetailsActivity context = BTFeedDetailsActivity.this;
                // Here the positive button ("Ok") only closes the dialog, and the negative one
                // ("Log in") opens login.
                Utility.showDialogWithOptions(this, "MelteLin", getString(R.string.calendar_login_suggested_msg), "Ok", "Log in", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.showLogInScreen(context);
                    }
                });
            }
        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt("Error occurred while adding event to calender", ex, this);
        }
    }

    public void getCalendarEventDetail(BTCommunication communication) {
        // The reply is handled in onRequestSuccess's BTCalendarEventDetail branch, which hides the
        // progress bar shown here.
        if (Utility.isNetworkAvailable(this)) {
            BTCalendarEventDetail req = new BTCalendarEventDetail(this);
            req.setChannelId(communication.getChannelID());
            req.setCommunicationId(communication.getCommID());
            req.setHttpRequestStatusReceiver(this);
            HttpRequestQueue.getInstance().addHttpRequest(req, HttpRequest.Priority.HIGH);

            if (communicationDetailsFragment != null) {
                communicationDetailsFragment.showProgressBar();
            }

        } else
        Utility.showErrorDialogNetworkNotAvailable(this);
    }

    public void getFeedDetails(BTCommunication communication) {
        FeedsDetailsService feedService = new FeedsDetailsService(this);
        // The IDs are sent as "channel-communication"; for example, channel 12 and communication
        // 345 give "12-345". No network check is made, and failures reach onRequestFailure.
        feedService.setWebCastIds(communication.getChannelID() + "-" + communication.getCommID());
        feedService.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(feedService, HttpRequest.Priority.HIGH);
    }

    private void showSurveyInformativeDialogue() {
    }


    public void onShowChannelClick(View view) {

        try {
            if (Utility.isNetworkAvailable(this)) {
                String callerActivity = getIntent().getStringExtra(INTENT_EXTRA_KEY_PARENT);
                // Opened from the channel screen, this screen just closes and returns there
                // instead of stacking another channel screen.
                if (callerActivity != null && callerActivity.equals("ChannelDetails")) {
                    finish();
                } else {

                    Intent intent = new Intent(this, ChannelDetails.class);
                    intent.putExtra("CHANNEL_ID", communication.getChannelID());
                    intent.putExtra("REQUEST_CODE", Constants.REQUEST_CODE.DETAILS_ACTVITY__REQUEST_CODE);
                    intent.putExtra("REQUEST_FROM", Constants.REQUEST_FROM.DETAILS_ACTVITY);
                    // The channel screen may return a communication, which onActivityResult loads.
                    startActivityForResult(intent, Constants.REQUEST_CODE.DETAILS_ACTVITY__REQUEST_CODE);
                }
            } else
            Utility.showErrorDialogNetworkNotAvailable(this);

        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onShowChannelClick", e, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // A communication chosen on the channel screen replaces the current one only if its ID
            // differs. The local service is stopped and binder cleared first.
            if (requestCode == Constants.REQUEST_CODE.DETAILS_ACTVITY__REQUEST_CODE && resultCode == RESULT_OK) {

                BTCommunication communication = (BTCommunication) data.getParcelableExtra(INTENT_EXTRA_KEY_COMMUNICATION);
                if (!communication.getCommID().equals(this.communication.getCommID())) {
                    if (binder != null) {
                        binder.stopService();
                        binder = null;
                    }
                    loadRelatedCommunication(communication);
                }
            }

            if (requestCode == Constants.REQUEST_CODE.SURVEY_ACTVITY_REQUEST_CODE) {

                // A cancelled survey leaves the seat unsaved. A completed one confirms an upcoming
                // seat or, for live and recorded items, fetches the response to play.
                if (resultCode == RESULT_CANCELED) {
                    seatSaved = false;
                } else if (resultCode == RESULT_OK) {
                    seatSaved = true;
                    if (communication.getStatus().equals(BTCommunication.CommunicationStatus.upcoming.name()))
                        seatComfirmedFeedbackMessage();
                    else if (communication.getStatus().equals(BTCommunication.CommunicationStatus.recorded.name()) || communication.getStatus().equals(BTCommunication.CommunicationStatus.live.name())) {
                        loadResponseForCurrentCommunication();
                    }
                }
                // Runs for any survey result, so the related list reflects the new seat state.
                communicationDetailsFragment.getRelatedFeedsAdapter().notifyDataSetChanged();
            }

        } catch (Exception ex) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onActivityResult", ex, this);
        }
    }

    private void seatComfirmedFeedbackMessage() {
        Toast.makeText(this, getResources().getString(R.string.default_book_my_seat_sucess), Toast.LENGTH_SHORT).show();
    }

    public void onSaveYourSeatClick(View view) {
        // Returns silently without network. The seat request is the normal processing call, whose
        // result for an upcoming item shows the confirmation toast.
        if (!Utility.isNetworkAvailable(this)) return;

        if (SharedPreferencesUtil.getUserToken() == null) {
            Utility.showDialogWithOptions(this, "MelteLin", "In Order to save your seat, you need to Login", "Log in", "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LoginScreen.load(BTFeedDetailsActivity.this);
                }
            }, null);
            return;
        }

        loadResponseForCurrentCommunication();
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        // Reaches the fragment only when set before the next loadCommunicationDetailsFragment
        // call.
        this.channelTitle = channelTitle;
    }

}
