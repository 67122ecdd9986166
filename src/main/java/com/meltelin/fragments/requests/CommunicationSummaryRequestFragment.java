/*
 * Requests a summary for one communication in a channel and delivers it to the host activity
 * through CommunicationSummaryRequestListener. newInstance stores both IDs in the arguments, and
 * getRequest reads them to build the CommunicationSummary call. webResponse reads them again so
 * the listener learns which communication the result belongs to.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.FeedResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.CommunicationSummary;

public class CommunicationSummaryRequestFragment extends MelteLinRequestFragment {
    private static final String ARG_CHANNEL = "ARG_CHANNEL";
    private static final String ARG_COMMUNICATION = "ARG_COMMUNICATION";

    public static RequestFragment newInstance(int channelID, int communicationID) {
        RequestFragment fragment = new CommunicationSummaryRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL, channelID);
        args.putInt(ARG_COMMUNICATION, communicationID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Besides the MelteLinRequestListener check done in the superclass, the host must also
        // implement CommunicationSummaryRequestListener.
        if (!(activity instanceof CommunicationSummaryRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }
    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle args) {
        return new CommunicationSummary(args.getInt(ARG_CHANNEL), args.getInt(ARG_COMMUNICATION));
    }

    @Override
    protected void webResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers) {
        // The response arrives as an array whose first element is a FeedResponse and whose second
        // is a String; any other shape fails with a ClassCastException.
        Object r[] = (Object[]) response;
        CommunicationSummaryRequestListener feedListener = (CommunicationSummaryRequestListener) getActivity();
        feedListener.communicationSummaryResponse((FeedResponse) r[0], (String) r[1], getArguments().getInt(ARG_CHANNEL), getArguments().getInt(ARG_COMMUNICATION));
    }

    @Override
    protected void webError(HTTPServiceProxy proxy, Object error) {
        CommunicationSummaryRequestListener feedListener = (CommunicationSummaryRequestListener) getActivity();
        // Errors reach the host as the raw object, without inspection.
        feedListener.communicationSummaryError(error);
    }
}
