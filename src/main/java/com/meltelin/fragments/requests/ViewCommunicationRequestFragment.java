/*
 * Loads one communication of a channel and delivers it to the hosting activity, which must
 * implement ViewCommunicationRequestListener. newInstance puts the channel id, the communication
 * id and a download flag into the argument bundle. The ids build a ViewCommunication request,
 * while the flag is only echoed back on success together with the ids.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.ViewCommunicationResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.ViewCommunication;

public class ViewCommunicationRequestFragment extends MelteLinRequestFragment {
    //Used to save fragment arguments
    private static final String ARG_CHANNEL= "ARG_CHANNEL";
    private static final String ARG_COMMUNICATION = "ARG_COMMUNICATION";
    private static final String ARG_DOWNLOAD = "ARG_DOWNLOAD";


    public static RequestFragment newInstance(int channelId, int communicationId, boolean isDownload) {
        RequestFragment fragment = new ViewCommunicationRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL, channelId);
        args.putInt(ARG_COMMUNICATION, communicationId);
        args.putBoolean(ARG_DOWNLOAD, isDownload);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof ViewCommunicationRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }

    }
    @Override
    protected BaseHTTPRequest getRequest(Bundle bundle) {
        return new ViewCommunication(bundle.getInt(ARG_CHANNEL), bundle.getInt(ARG_COMMUNICATION));

    }

    @Override
    protected void webResponse(String requestTag, HTTPServiceProxy serviceProxy, Object requestResponse, Object reqData, Header[] headers) {
        // Only an Object[] result is delivered, with element 0 cast to ViewCommunicationResponse
        // and element 1 to String as the download URL. Any other result type is ignored and the
        // activity hears nothing. A wrongly typed element throws, because this method has no
        // catch, unlike the survey fragment's webResponse.
        if (requestResponse instanceof Object[])
            ((ViewCommunicationRequestListener) getActivity()).viewCommunicationResponse((ViewCommunicationResponse) ((Object[]) requestResponse)[0], (String) ((Object[]) requestResponse)[1], getArguments().getBoolean(ARG_DOWNLOAD), getArguments().getInt(ARG_CHANNEL),
                    (getArguments().getInt(ARG_COMMUNICATION)));
    }

    @Override
    protected void webError(HTTPServiceProxy serviceProxy, Object requestResponse) {
        ((ViewCommunicationRequestListener) getActivity()).viewCommunicationError(requestResponse);
    }

}
