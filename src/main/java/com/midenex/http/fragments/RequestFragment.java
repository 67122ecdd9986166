package com.midenex.http.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.ErrorResponse;
import com.meltelin.http.model.StatusErrorResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.HTTPServiceProxyListener;

import java.io.IOException;

/**
 * Headless fragment that runs one request built by getRequest from its arguments and turns the
 * proxy callbacks into the onWeb* hooks. While it runs, the host's shared progress dialog is shown
 * (or, on other hosts, a dialog with getRequestLayoutRes()); the argument flags ARG_NO_ACTIVITY_DIALOG
 * and ARG_NO_DIALOG suppress them. When done it removes itself from its FragmentManager.
 */
public abstract class RequestFragment extends BaseRequestActivityFragment implements HTTPServiceProxyListener {

    /**
     * When set, activityRequestBegin is not called, so the host's shared progress dialog is not
     * used.
     */
    private static final String ARG_NO_ACTIVITY_DIALOG = "ARG_NO_ACTIVITY_DIALOG";
    private static final String ARG_NO_DIALOG = "ARG_NO_DIALOG";

    private BaseHTTPRequest request;
    private Dialog dialog;
    /**
     * True only when activityRequestBegin() took the request onto the host's dialog; finish must
     * then call activityRequestEnd once to balance it.
     */
    private boolean activityDialog;

    /**
     * Adds the fragment, which starts its request in onCreate. State loss is allowed because
     * requests are also started from response callbacks.
     */
    public static void doRequest(FragmentManager manager, RequestFragment fragment) {
        manager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    protected abstract BaseHTTPRequest getRequest(Bundle args);

    protected abstract int getRequestLayoutRes();

    protected abstract void onWebResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers);

    protected abstract void onWebNoResponse(String tag, HTTPServiceProxy proxy, Object extra);

    protected abstract void onWebIOError(HTTPServiceProxy proxy, Object error);

    protected abstract void onWebStatusError(HTTPServiceProxy proxy, Object error, String tag, Object extra);

    protected abstract void onWebSystemError(HTTPServiceProxy proxy, Object error, Object extra);

    protected abstract void onWebServiceErrorResponse(HTTPServiceProxy proxy, Object error);

    protected abstract void onWebUnexpectedResponse(HTTPServiceProxy proxy, String responseText);

    protected abstract void userNotLogged(Object error);

    protected abstract void accountNotEnabled(Object error);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() may be null (fragments created without newInstance).
        Bundle args = getArguments();
        // getRequest must cope with null args and must return a request, since it is used at once.
        request = getRequest(args);
        // The listener is attached before execute, so no callback can arrive unheard.
        request.setTaskListener(this);
        if (args == null || !args.getBoolean(ARG_NO_ACTIVITY_DIALOG)) {
            activityDialog = activityRequestBegin();
        }
        // The fragment's own dialog is shown only when the host did not take the request.
        if (!activityDialog && (args == null || !args.getBoolean(ARG_NO_DIALOG))) {
            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(getRequestLayoutRes());
            // Not cancelable, so it goes away only through stop: when the request ends, or the
            // fragment is paused or destroyed.
            dialog.setCancelable(false);
            dialog.show();
        }
        // Started last, so a callback that comes at once finds the dialog already showing and
        // dismisses it.
        request.execute(getActivity());
    }

    @Override
    public void pauseRequest() {
        // Pausing detaches without lowering the host's count. The fragment is removed only if its
        // request was still running.
        if (stop(false)) {
            remove();
        }
    }

    @Override
    public void onDestroy() {
        // After finish this does nothing, as request is already null.
        stop(false);
        super.onDestroy();
    }

    /**
     * Stops listening and hides the progress; false if the request had already ended. The host's
     * count is lowered only when countDown is set.
     */
    private boolean stop(boolean countDown) {
        if (request == null) {
            return false;
        }
        request.dettachTaskListener();
        // Clearing request makes stop idempotent: later calls return false and touch nothing.
        request = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (activityDialog && countDown) {
            activityRequestEnd();
        }
        return true;
    }

    /**
     * Ends the request before the hook runs, so a request started from the hook gets the progress
     * dialog afresh. The removal is asynchronous, so the hook still sees the activity.
     */
    private void finish() {
        stop(true);
        remove();
    }

    private void remove() {
        // A callback may come after the fragment was detached, and getParentFragmentManager throws
        // when there is no manager.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * NotAuthenticated goes to userNotLogged and NotAuthorised to accountNotEnabled, after the
     * error hook.
     */
    private void checkAccess(Object error) {
        // Any other error type, or a null error, gives no code and so no access hook.
        ErrorResponse.ErrorCode code = error instanceof ErrorResponse ? ((ErrorResponse) error).getCode()
                : error instanceof StatusErrorResponse ? ((StatusErrorResponse) error).getCode() : null;
        if (code == ErrorResponse.ErrorCode.NotAuthenticated) {
            userNotLogged(error);
        } else if (code == ErrorResponse.ErrorCode.NotAuthorised) {
            accountNotEnabled(error);
        }
    }

    @Override
    public void onResponse(HTTPServiceProxy p, Object obj, Object tag, Header[] responseHeaders) {
        finish();
        onWebResponse(p.getKey(), p, obj, tag, responseHeaders);
    }

    @Override
    public void onCache(HTTPServiceProxy p, Object cache, Object tag) {
        finish();
        // Cached answers carry no headers; an empty array rather than null lets hooks loop over
        // them.
        onWebResponse(p.getKey(), p, cache, tag, new Header[0]);
    }

    @Override
    public void onNoResponse(HTTPServiceProxy p, Object obj) {
        finish();
        onWebNoResponse(p.getKey(), p, obj);
    }

    @Override
    public void onIOError(HTTPServiceProxy p, Object obj) {
        finish();
        onWebIOError(p, obj);
    }

    /**
     * Reported like a failed connection: an IO error carrying an IOException.
     */
    @Override
    public void onNoInternetConnection(HTTPServiceProxy p) {
        finish();
        onWebIOError(p, new IOException("No internet connection"));
    }

    @Override
    public void onStatusError(HTTPServiceProxy p, Object obj, String responseCode, Object tag) {
        finish();
        // The proxy key goes in as tag and the callback's tag as extra; responseCode is not passed
        // on.
        onWebStatusError(p, obj, p.getKey(), tag);
        // Access hooks run after the error hook, so the error is reported before any login or
        // account handling.
        checkAccess(obj);
    }

    @Override
    public void onSystemError(HTTPServiceProxy p, Object obj, Object tag) {
        finish();
        onWebSystemError(p, obj, tag);
        checkAccess(obj);
    }

    @Override
    public void onServiceError(HTTPServiceProxy p, Object obj) {
        finish();
        onWebServiceErrorResponse(p, obj);
        checkAccess(obj);
    }

    @Override
    public void onUnexpectedResponse(HTTPServiceProxy p, String response) {
        finish();
        onWebUnexpectedResponse(p, response);
    }

    @Override
    public void onStartService(HTTPServiceProxy p, boolean isNewTask) {
    }

    @Override
    public void onInProgress(HTTPServiceProxy p) {
    }

    @Override
    public void postPercentage(HTTPServiceProxy p, int percentage) {
    }
}
