/*
 * Base activity for screens that share fragment navigation, title bar calls and one download
 * service connection. On each resume it builds a ServiceConnection and a state receiver, then
 * initiateDownloadService checks the database for casts that are downloading or not yet
 * downloading, and does nothing if there are none. Without a live service interface it starts the
 * service if needed and polls its state through a Handler; an UNBOUND answer triggers a bind, and
 * onServiceConnected stores the interface, registers the binder stub and asks the service to start
 * downloading. The service then calls back through that stub, whose methods read or update slide
 * and cast rows through DBUtilExecuter. downloadFinished unbinds and stops the service, and
 * onDestroy unregisters the receiver and unbinds.
 */
package com.meltelin.Activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meltelin.R;
import com.meltelin.TabActivityConnector;
import com.meltelin.custom.Titlebar;
import com.meltelin.custom.dialogs.TwoButtonDialog;
import com.meltelin.custom.dialogs.TwoButtonDialogListener;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.SlidesTableRequests;
import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Slide;
import com.meltelin.receivers.DownloadServiceController;
import com.meltelin.receivers.DownloadServiceListener;
import com.meltelin.receivers.DownloadServiceListenerListener;
import com.meltelin.receivers.RefreshReceiver;
import com.meltelin.service.IDownloadService;
import com.meltelin.service.IDownloadServiceCallBack;
import com.meltelin.service.NewDownloadService;
import com.midenex.db.DBUtilExecuter;
import com.midenex.http.activities.BaseRequestActivity;
import com.midenex.http.utils.LogUtil;

import java.util.List;

/**
 * Abstract so subclasses supply the screens; it implements TabActivityConnector to give tab
 * content the fragment manager and title bar calls, and DownloadServiceListenerListener to receive
 * service state and completion events from its receiver.
 */
public abstract class BaseActivity extends BaseRequestActivity implements
        TabActivityConnector, DownloadServiceListenerListener {

    /**
     * Casts getParent(), so it only works when this activity is hosted by a parent activity that
     * is itself a BaseActivity.
     */
    public BaseActivity getParentActivity() {
        return (BaseActivity) getParent();
    }

    /**
     * The remote service interface, non-null only from onServiceConnected until a disconnect,
     * downloadFinished or onDestroy clears it; whether it is null decides if a call talks to the
     * service directly or goes through starting and binding.
     */
    private IDownloadService callback;

    protected void bindToDownloadService() {
        initiateDownloadService();
    }

    /**
     * Synchronized on this activity like onServiceConnected and onServiceDisconnected, so callback
     * is not swapped mid-check. Example: one cast in notDownloading and no callback starts the
     * service if it is not running and begins polling; with a callback it only asks the service to
     * initiateDownload. A RemoteException is printed and ignored.
     */
    public synchronized void initiateDownloadService() {
        LogUtil.log("NewDownload", "initiateDownloadService");

        // No service is started or polled while no cast is waiting or in progress.
        if (!hasCastsToDownload()) {
            return;
        }

        if (callback == null) {
            LogUtil.log("NewDownload",
                    "initiateDownloadService callback not alive");
            // Loading only when not running avoids a second start; polling runs either way so a
            // service that runs but is not bound still gets bound.
            if (!NewDownloadService.isRunning(this)) {
                NewDownloadService.load(this);
            }
            checkForDownloadServiceState();
        } else {
            LogUtil.log("NewDownload",
                    "initiateDownloadService callback alive");
            try {
                callback.initiateDownload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created lazily by the first poll and reused afterwards; message code 11 is the only message
     * it posts or removes.
     */
    private Handler downlaodServiceHandler = null;

    // Keeps requesting the service state every 200 ms until a state answer stops the polling.
    private void checkForDownloadServiceState() {
        LogUtil.log("NewDownload", "checkForDownloadServiceState");
        if (downlaodServiceHandler == null) {
            // A Handler built without a Looper uses the calling thread's looper, which is the main
            // thread when reached from onResume.
            downlaodServiceHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    DownloadServiceController.requestState(BaseActivity.this);
                    // Each handled message re-posts itself after 200 ms, so the chain only ends
                    // when message 11 is removed.
                    downlaodServiceHandler.sendEmptyMessageDelayed(11, 200);
                }
            };
        } else {
            // Removing pending 11 messages before sending a new one keeps a single polling chain;
            // without it each call would start another loop that re-posts itself.
            downlaodServiceHandler.removeMessages(11);
        }

        downlaodServiceHandler.sendEmptyMessage(11);
    }

    /**
     * Runs two status queries; a null list counts as empty, and the result is true when either
     * list has at least one cast.
     */
    private synchronized boolean hasCastsToDownload() {
        List<Cast> runningcasts = getCastsDownloadByIDAndStatus(Cast.DownloadState.downloading
                .name());

        List<Cast> notrunningcasts = getCastsDownloadByIDAndStatus(Cast.DownloadState.notDownloading
                .name());

        boolean hasCasts = (notrunningcasts != null && notrunningcasts.size() != 0)
                || (runningcasts != null && runningcasts.size() != 0);
        LogUtil.log("NewDownload", "hasCastsToDownload " + hasCasts);
        return hasCasts;
    }

    /**
     * The string goes through DownloadState.valueOf, so it must match a constant name exactly or
     * IllegalArgumentException is thrown; the binder stub passes the service's string here
     * unchanged.
     */
    public List<Cast> getCastsDownloadByIDAndStatus(String downloaded) {

        return (List<Cast>) DBUtilExecuter
                .executeDBRequest(new DownloadsTableRequests.GetDownloadByIDAndStatus(
                        Cast.DownloadState.valueOf(downloaded)));

    };

    /**
     * Uses android.R.id.content as the container, so the fragment takes over the activity's whole
     * content area.
     */
    public void replaceFragment(final Fragment fragment, final String tag,
                                final boolean back_stack) {
        replaceFragment(android.R.id.content, fragment, tag, back_stack);
    }

    /**
     * Forwarded only while bound; with no callback the delete is silently skipped. The stub's
     * deleteCast also lands here, so a service call is passed back to the service's own delete.
     */
    protected void deleteCast(long castID) {
        if (callback != null) {
            try {
                callback.delete(castID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a live callback this asks the service to initiateDownload for all pending casts;
     * otherwise initiateDownloadService starts and binds the service, which begins downloading on
     * connect.
     */
    public void retryCast(long castid) {
        if (callback != null) {
            try {
                callback.initiateDownload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            initiateDownloadService();
        }
    }

    /**
     * Routed to the parent activity so the hosting activity holds the one service binding for its
     * tabs.
     */
    @Override
    public void initializeDownloadService() {
        getParentActivity().initiateDownloadService();
    }

    /**
     * Set in onCreation; onResume and onPause rely on it already being assigned.
     */
    private SharedPreferences prefs;

    private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences arg0,
                                              String arg1) {
            if (arg1.equals("pref_language")) {
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(mPreferenceListener);

        // One ServiceConnection is made on the first resume and kept, so bind and unbind always
        // use the same sc.
        if (sc == null) sc = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                BaseActivity.this.onServiceDisconnected(name);
            }

            public void
            onServiceConnected(ComponentName name, IBinder boundService) {
                BaseActivity.this.onServiceConnected(name, boundService);
            }
        };

        // Made once and kept until onDestroy; it is given this activity as its listener, so state
        // and finish events arrive in downloadServiceState and downloadFinished.
        if (receiver == null) {
            receiver = DownloadServiceListener.generateReceiver(this, 1, this);
        }
        // Runs on every resume so casts queued while the activity was paused start downloading.
        initiateDownloadService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before unbinding so no late UNBOUND answer can bind sc
        // again.
        if (receiver != null) {
            receiver.unregister(this);
            receiver = null;
        }
        if (sc != null) {
            try {
                // An IllegalArgumentException from the unbind, such as for a connection that was
                // never bound, is printed so destruction still reaches super.onDestroy.
                NewDownloadService.unbind(this, sc);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            callback = null;
        }
        super.onDestroy();
    }

    private boolean bindToservice = false;

    /**
     * Creation hook from BaseRequestActivity: resets stateSaved and loads the default preferences
     * before any resume uses prefs.
     */
    @Override
    protected void onCreation(Bundle savedInstanceState, boolean inDebug) {
        super.onCreation(savedInstanceState, inDebug);

        stateSaved = false;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(mPreferenceListener);
    }

    /**
     * Layout resource the base request activity uses for its request view.
     */
    @Override
    protected int getRequestLayoutRes() {
        return R.layout.progress;
    }

    /**
     * Guards replaceFragment commits; read under synchronized(this), the same lock
     * onSaveInstanceState holds.
     */
    private boolean stateSaved = false;

    /**
     * Hides the soft keyboard, replaces the container's fragment and optionally records a back
     * stack entry, then commits only while stateSaved is false; otherwise the transaction is never
     * committed.
     */
    protected void replaceFragment(final int container, final Fragment fragment,
                                   final String tag, final boolean back_stack) {

        LogUtil.log(fragment.getClass().getName());
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closing the keyboard from the focused view keeps it from staying open over the new
            // fragment.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        ft.replace(container, fragment, tag);
        if (back_stack)
            ft.addToBackStack(tag);

        synchronized (this) {
            if (!stateSaved)
                ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected synchronized void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Returns quietly when no fragment has the tag; plain commit() throws IllegalStateException if
     * called after the activity state is saved.
     */
    protected void detachFragment(final String tag) {
        Fragment frag = getFragment(tag);
        if (frag == null)
            return;
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        ft.detach(frag);
        ft.commit();

    }

    /**
     * The tag must name a fragment already held by the fragment manager.
     */
    protected void attachFragment(final String tag) {
        Fragment frag = getFragment(tag);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        ft.attach(frag);
        ft.commit();
    }

    /**
     * Empty by default; subclasses may override it.
     */
    protected void setCurrentTab() {

    }

    /**
     * Created in the first onResume and used for the bind in downloadServiceState and for the
     * unbinds in downloadFinished and onDestroy.
     */
    private ServiceConnection sc;

    private synchronized void onServiceDisconnected(ComponentName name) {
        LogUtil.log("NewDownload", "onServiceDisconnected");
        // Clearing callback makes the next initiateDownloadService go through starting, polling
        // and binding again.
        callback = null;
    }

    private synchronized void onServiceConnected(ComponentName p1,
                                                 IBinder boundService) {
        LogUtil.log("NewDownload", "onServiceConnected");
        // asInterface gives the local object or an IPC proxy, depending on where the service
        // lives.
        callback = IDownloadService.Stub.asInterface(boundService);

        try {
            // The stub is registered before initiateDownload so the service can read and update
            // the database from its first step.
            callback.registerCallBack(binder);
            callback.initiateDownload();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    protected Fragment getFragment(final String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);

    }

    /**
     * Pops down to and including the entry named tag, but only when a fragment with that tag
     * exists. Example: with entries A, B, C, passing B leaves A, while
     * clearFragmentsBackStack("B") leaves A and B.
     */
    protected void clearFragmentsBackStackInclusive(final String tag) {

        if (getFragment(tag) == null)
            return;

        getSupportFragmentManager().popBackStack(tag,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected void clearFragmentsBackStack(final String tag) {

        if (getFragment(tag) == null)
            return;

        getSupportFragmentManager().popBackStack(tag, 0);
    }

    protected void clearFragmentsBackStack() {

        // An empty stack returns early because getBackStackEntryAt(0) needs at least one entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            return;

        // Popping the bottom entry's id inclusively empties the whole back stack.
        int id = getSupportFragmentManager().getBackStackEntryAt(0).getId();

        getSupportFragmentManager().popBackStack(id,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    protected int getBackStackSize() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    @Override
    public FragmentManager getTabFragmentManager() {
        return getSupportFragmentManager();

    }

    /**
     * Resolves the string resource, then uses the String overload.
     */
    @Override
    public void setActivityTitle(int string) {
        setActivityTitle(getString(string));
    }

    @Override
    public void setActivityTitle(String s) {
        getParentTitlebar().setTitle(s);

    }

    @Override
    public void showSettings() {
        getParentTitlebar().showSettings();
    }

    /**
     * The share click listener becomes the title bar's left click listener.
     */
    @Override
    public void setOnShareClickListner(View.OnClickListener listener) {
        getParentTitlebar().setLeftClickListener(listener);
    }

    @Override
    public void hideSettings() {
        getParentTitlebar().hideSettings();
    }

    @Override
    public void showShareSettings() {
        getParentTitlebar().showShareCommunication();
    }

    @Override
    public void hideShareSettings() {
        getParentTitlebar().hideShareCommunication();
    }

    @Override
    public void showTitlebar() {
        getParentTitlebar().setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTitlebar() {
        getParentTitlebar().setVisibility(View.GONE);
    }

    private Titlebar getParentTitlebar() {
        return null;
    }

    /**
     * Shows an exit confirmation and returns true at once, since the dialog answers later; Close
     * cancels the dialog and finishes the activity, Cancel only cancels the dialog, and a plain
     * dialog cancel does nothing more.
     */
    protected boolean handleEmtypStack() {
        final TwoButtonDialog dialog = new TwoButtonDialog(this, "Exit",
                "Close MelteLin", "Close", "Cancel");
        dialog.setListener(new TwoButtonDialogListener() {

            @Override
            public void positiveButton(TwoButtonDialog dialog) {
                dialog.cancel();
                finish();

            }

            @Override
            public void negativeButton(TwoButtonDialog dialog) {
                dialog.cancel();

            }

            @Override
            public void onCancel(TwoButtonDialog dialog) {

            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void setRightText(String s) {
        getParentTitlebar().setRightText(s);

    }

    @Override
    public void setLeftText(String s) {
        getParentTitlebar().setLeftText(s);

    }

    /**
     * These update methods convert the state string with DownloadState.valueOf; a bad name throws
     * IllegalArgumentException, which the stub's onTransact catches and logs when the call arrives
     * through a transaction.
     */
    public void setSlideState(long id, String state) {
        DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdateSlidesDownloaded(id,
                Cast.DownloadState.valueOf(state)));
    }

    public void setSlidePercentage(long id, int percentage) {
        DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdatePercentages(id, percentage));
    }

    public void setCastState(long id, String state) {
        DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdateDownloadsDownloaded(id,
                Cast.DownloadState.valueOf(state)));
    }

    public void setCastPercentage(long id, int percentage) {
        DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdatePercentages(id,
                percentage));
    }

    public List<Slide> getSlidesByCastIDAndStatus(long id,
                                                  String downloadedNoCounter) {
        return (List<Slide>) DBUtilExecuter
                .executeDBRequest(new SlidesTableRequests.GetSlidesByCastIDAndStatus(id,
                        Cast.DownloadState.valueOf(downloadedNoCounter)));
    }

    public List<Cast> getCastsNotFinnishedDownloads() {
        return (List<Cast>) DBUtilExecuter
                .executeDBRequest(new DownloadsTableRequests.GetNotFinnishedDownloads());
    }

    public List<Slide> getSlidesByCastID(long id) {
        return (List<Slide>) DBUtilExecuter
                .executeDBRequest(new SlidesTableRequests.GetSlidesByCastID(id));
    }

    public void deleteSlidesByCastID(long id) {
        DBUtilExecuter.executeDBRequest(new SlidesTableRequests.DeleteSlidesByCastID(id));
    }

    /**
     * Broadcasts a refresh so open screens reload their data after the service removes a cast.
     */
    public void castDeletedFromService(long id) throws RemoteException {
        RefreshReceiver.sendRefreshBroadCast(this);

    }

    /**
     * Declares RemoteException to match the stub method that calls it.
     */
    public void setSlidePercentageByCast(long id, int percentage)
            throws RemoteException {
        DBUtilExecuter.executeDBRequest(new SlidesTableRequests.UpdatePercentagesByCast(id,
                percentage));
    }

    public void setSlideStateByCast(long id, String state)
            throws RemoteException {
        DBUtilExecuter
                .executeDBRequest(new SlidesTableRequests.UpdateSlidesDownloadedByCast(id,
                        Cast.DownloadState.valueOf(state)));
    }

    /**
     * Callback object handed to the service in onServiceConnected; each method delegates to the
     * activity method of the same name. Calls made through an IPC proxy run on binder threads, not
     * the main thread.
     */
    private IDownloadServiceCallBack.Stub binder = new IDownloadServiceCallBack.Stub() {

        @Override
        public void setSlideState(long id, String state) throws RemoteException {
            BaseActivity.this.setSlideState(id, state);
        }

        @Override
        public void setSlidePercentage(long id, int percentage)
                throws RemoteException {
            BaseActivity.this.setSlidePercentage(id, percentage);

        }

        @Override
        public void setCastState(long id, String state) throws RemoteException {
            BaseActivity.this.setCastState(id, state);

        }

        @Override
        public void setCastPercentage(long id, int percentage)
                throws RemoteException {
            BaseActivity.this.setCastPercentage(id, percentage);

        }

        @Override
        public List<Slide> getSlidesByCastIDAndStatus(long id,
                                                      String downloadedNoCounter) throws RemoteException {
            return BaseActivity.this.getSlidesByCastIDAndStatus(id,
                    downloadedNoCounter);
        }

        @Override
        public List<Cast> getCastsNotFinnishedDownloads()
                throws RemoteException {
            return BaseActivity.this.getCastsNotFinnishedDownloads();
        }

        @Override
        public List<Cast> getCastsDownloadByIDAndStatus(String downloaded)
                throws RemoteException {
            return BaseActivity.this.getCastsDownloadByIDAndStatus(downloaded);
        }

        @Override
        public List<Slide> getSlidesByCastID(long id) throws RemoteException {
            return BaseActivity.this.getSlidesByCastID(id);
        }

        @Override
        public void deleteSlidesByCastID(long id) throws RemoteException {
            BaseActivity.this.deleteSlidesByCastID(id);

        }

        @Override
        public void deleteCast(long id) throws RemoteException {
            BaseActivity.this.deleteCast(id);

        }

        @Override
        public void castDeletedFromService(long id) throws RemoteException {
            BaseActivity.this.castDeletedFromService(id);

        }

        @Override
        public void setSlidePercentageByCast(long id, int percentage)
                throws RemoteException {
            BaseActivity.this.setSlidePercentageByCast(id, percentage);

        }

        @Override
        public void setSlideStateByCast(long id, String state)
                throws RemoteException {

            BaseActivity.this.setSlideStateByCast(id, state);
        }

        // Wraps the generated dispatch so any exception from a delegated method is logged and
        // false is returned in place of the result, and the exception does not propagate out of
        // onTransact.
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                LogUtil.log("NewDownload", "My Log111 " + e.getMessage() + " " + e.getClass().getName());

                e.printStackTrace();
            } catch (RuntimeException e) {
                LogUtil.log("NewDownload", "My Log112 " + e.getMessage() + " " + e.getClass().getName());
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.log("NewDownload", "My Log113 " + e.getMessage() + " " + e.getClass().getName());
                e.printStackTrace();
            }

            return false;
        }

    };
    /**
     * Created once in onResume and unregistered and cleared in onDestroy.
     */
    private DownloadServiceListener receiver;

    /**
     * BOUND stops the polling; UNBOUND stops it and binds with sc, which onResume has created; any
     * other state leaves the 200 ms polling running. The handler is the one made by
     * checkForDownloadServiceState.
     */
    @Override
    public void downloadServiceState(NewDownloadService.DownloadServiceState state) {
        LogUtil.log("NewDownload", "downloadServiceState " + state.name());
        switch (state) {
            case BOUND:
                downlaodServiceHandler.removeMessages(11);

                break;
            case UNBOUND:
                downlaodServiceHandler.removeMessages(11);
                NewDownloadService.bind(this, sc);

                break;
            default:

                break;

        }

    }

    @Override
    public void downloadFinished() {
        LogUtil.log("NewDownload", "downloadFinished");
        // Unbinding and stopping happen only while a callback is held, and callback is cleared so
        // a later initiateDownloadService starts over; the finished broadcast is sent either way.
        try {
            if (callback != null) {
                NewDownloadService.unbind(this, sc);
                NewDownloadService.stop(this);
                callback = null;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        RefreshReceiver.sendTaskDownloadedBroadCast(this);

    }

    @Override
    public void videoFinished() {
        // Sends the same broadcast as a finished download, so listeners refresh the same way.
        RefreshReceiver.sendTaskDownloadedBroadCast(this);

    }

}
