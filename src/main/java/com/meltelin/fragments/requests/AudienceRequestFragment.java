/*
 * Fetches one audience by channel ID and hands the result to the host activity through
 * AudienceRequestListener. The ID is echoed back with the result so the host can match responses
 * to requests.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.AudienceResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.Audience;

public class AudienceRequestFragment extends MelteLinRequestFragment {
    /**
     * The key string is ARG_CHANNEL; the value stored under it is the channel ID passed to
     * newInstance.
     */
    private static final String ARG_AUDIENCE = "ARG_CHANNEL";

    public static RequestFragment newInstance(int channelID) {
        RequestFragment fragment = new AudienceRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_AUDIENCE, channelID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the last path segment and parses it as an int: "a/b/42" gives 42, and "a/b/42/" also
     * gives 42 because split drops trailing empty strings. An empty or non-numeric last segment
     * throws NumberFormatException.
     */
    public static int getAudienceIdFromUrl(String url) {
        String[] s = url.split("/");
        return Integer.valueOf(s[s.length - 1]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof AudienceRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }
    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle args) {
        return new Audience(args.getInt(ARG_AUDIENCE));
    }

    @Override
    protected void webResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers) {
        // Expects a two-element array with the AudienceResponse first and a String second.
        Object r[] = (Object[]) response;
        AudienceRequestListener feedListener = (AudienceRequestListener) getActivity();

        feedListener.audienceResponse((AudienceResponse) r[0], (String) r[1], getArguments().getInt(ARG_AUDIENCE));
    }

    @Override
    protected void webError(HTTPServiceProxy proxy, Object error) {
        AudienceRequestListener feedListener = (AudienceRequestListener) getActivity();
        feedListener.audienceError(error);
    }
}
