/*
 * Base for the app's request fragments: it turns the many result and failure callbacks of
 * RequestFragment into two abstract hooks, webError and webResponse, that subclasses implement.
 * Connection exceptions and unexpected response text become toasts instead of reaching a hook. The
 * host activity must implement MelteLinRequestListener.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.R;
import com.meltelin.http.model.ErrorResponse;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.utils.ToastUtil;

public abstract class MelteLinRequestFragment extends RequestFragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subclasses call super.onAttach first, so a host needs both this interface and the
        // subclass's own listener.
        if (!(activity instanceof MelteLinRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }
    }

    protected abstract void webError(HTTPServiceProxy proxy, Object error);

    protected abstract void webResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers);

    @Override
    protected void onWebIOError(HTTPServiceProxy proxy, Object error) {
        // A null or non-exception error goes to webError, while an Exception only shows a
        // connection toast and the subclass is not told.
        if (error == null || !(error instanceof Exception)) {
            webError(proxy, error);
        } else {
            ToastUtil.show(R.string.server_connection_error, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onWebNoResponse(String tag, HTTPServiceProxy proxy, Object extra) {
        // An empty reply is treated as a success: webResponse gets a null response and an empty
        // header array.
        onWebResponse(tag, proxy, null, extra, new Header[0]);
    }

    @Override
    protected void onWebStatusError(HTTPServiceProxy proxy, Object error, String tag, Object extra) {
        webError(proxy, error);
        if (error instanceof ErrorResponse) {
            ErrorResponse er = (ErrorResponse) error;
        }
    }

    @Override
    protected void onWebSystemError(HTTPServiceProxy proxy, Object error, Object extra) {
        webError(proxy, error);
        if (error instanceof ErrorResponse) {
            ErrorResponse er = (ErrorResponse) error;
        }
    }

    @Override
    protected void onWebServiceErrorResponse(HTTPServiceProxy proxy, Object error) {
        webError(proxy, error);
        if (error instanceof ErrorResponse) {
            ErrorResponse er = (ErrorResponse) error;
        }
    }

    @Override
    protected void onWebResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers) {
        webResponse(tag, proxy, response, extra, headers);
    }

    @Override
    protected void onWebUnexpectedResponse(HTTPServiceProxy proxy, String responseText) {
        // Appends the raw response text to the localized prefix; webError is not called in this
        // case.
        ToastUtil.show(getResources().getString(R.string.unexpected_response_) + responseText, Toast.LENGTH_SHORT);
    }

    /**
     * Tells the host that the user is not logged in, passing this fragment; the error object is
     * not used.
     */
    protected void userNotLogged(Object error) {
        ((MelteLinRequestListener) getActivity()).notLoggedUser(this);
    }

    protected void accountNotEnabled(Object error) {
    }

    @Override
    protected int getRequestLayoutRes() {
        return R.layout.progress;
    }
}
