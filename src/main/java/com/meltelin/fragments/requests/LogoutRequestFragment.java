package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.LogoutResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.Logout;
import com.midenex.utils.SharedPreferencesUtil;

/**
 * <p/>
 * Request fragment that logs out via the REST Api
 *
 * @see Logout
 */
public class LogoutRequestFragment extends MelteLinRequestFragment {

    /**
     * No arguments are needed, but an empty Bundle is still set so getArguments() is never null.
     */
    public static RequestFragment newInstance() {
        RequestFragment fragment = new LogoutRequestFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);


        // The host activity must implement LogoutRequestListener, because the callbacks cast
        // getActivity() to it.
        if (!(activity instanceof LogoutRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }

    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle args) {

        return new Logout();
    }


    /**
     * This method is only called when the request completed successfully
     *
     * @param requestTag      The tag of the request that executed
     * @param requestResponse The parsed web response, expected to be of type {@link LogoutResponse}
     */
    @Override
    protected void webResponse(String requestTag, HTTPServiceProxy serviceProxy, Object requestResponse, Object reqData, Header[] headers) {
        // A reply with no body arrives as an empty string and is passed on to the listener as null.
        LogoutResponse res = requestResponse instanceof LogoutResponse ? (LogoutResponse) requestResponse : null;
        // The stored token is cleared only when the server reports success; the listener is
        // notified either way.
        if (res != null && res.isState()){
            SharedPreferencesUtil.removeUserToken();
        }
        ((LogoutRequestListener) getActivity()).logoutResponse(res);

    }

    /**
     * Errors are passed straight through to the activity without showing any dialog.
     */
    @Override
    protected void webError(HTTPServiceProxy serviceProxy, Object requestResponse) {

        ((LogoutRequestListener) getActivity()).logoutError(requestResponse);
    }
}
