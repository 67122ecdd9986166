/*
 * Fetches the current user's profile with no arguments and forwards the UserProfileResponse or the
 * error to the host. It adds no attach-time check of its own; the host is cast to
 * GetProfileRequestListener only when a result or error arrives.
 */
package com.meltelin.fragments.requests;

import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.UserProfileResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.impl.UserProfile;

public class GetProfileRequestFragment extends MelteLinRequestFragment {
    @Override
    protected void webError(HTTPServiceProxy proxy, Object error) {
        ((GetProfileRequestListener) getActivity()).onGetProfileError(error);
    }

    @Override
    protected void webResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers) {
        ((GetProfileRequestListener) getActivity()).onGetProfileResponse((UserProfileResponse) response);
    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle args) {
        return new UserProfile();
    }
}
