/*
 * Fetches the user's external ID with a request that takes no arguments. It passes the
 * UserExternalIDResponse or the error straight to the host activity through
 * ExternalIDRequestListener.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.UserExternalIDResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.ExternalUserID;

public class ExternalIDRequestFragment extends MelteLinRequestFragment {

    /**
     * Sets no arguments; getRequest ignores its Bundle.
     */
    public static RequestFragment newInstance() {
        return new ExternalIDRequestFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ExternalIDRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }
    }

    @Override
    protected void webError(HTTPServiceProxy proxy, Object error) {
        ((ExternalIDRequestListener) getActivity()).externalIDError(error);
    }

    /**
     * The response object is cast directly to UserExternalIDResponse, unlike the array-shaped
     * responses of the audience and summary requests.
     */
    @Override
    protected void webResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers) {
        ((ExternalIDRequestListener) getActivity()).externalIDResponse((UserExternalIDResponse) response);
    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle args) {
        return
                new ExternalUserID();
    }
}
