/*
 * Submits a list of survey forms for one channel and communication and passes the server's reply
 * to the hosting activity, which must implement SetSurveyRequestListener. newInstance stores the
 * two ids, a download flag and the forms as a parcelable list in the argument bundle. getRequest
 * builds an AddSurvey from them. On success, webResponse unpacks a two-element array into
 * surveyResponse and echoes the stored flag and ids back to the activity.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.http.model.Form;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.AddSurvey;

import java.util.ArrayList;
import java.util.List;

public class SetSurveyRequestFragment extends MelteLinRequestFragment {


    //Used to save fragment arguments
    private static final String ARG_CHANNEL = "ARG_CHANNEL";
    private static final String ARG_COMMUNICATION = "ARG_COMMUNICATION";
    private static final String ARG_DOWNLOAD = "ARG_DOWNLOAD";
    private static final String ARG_FORM = "ARG_FORM";

    public static RequestFragment newInstance(int channelId, int communicationId, List<Form> form, boolean isDownload) {
        RequestFragment fragment = new SetSurveyRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CHANNEL, channelId);
        args.putInt(ARG_COMMUNICATION, communicationId);
        args.putBoolean(ARG_DOWNLOAD, isDownload);
        // The raw cast requires the list passed in to be an ArrayList; any other List
        // implementation throws ClassCastException here.
        args.putParcelableArrayList(ARG_FORM, (ArrayList) form);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof SetSurveyRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }


    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle bundle) {
        Bundle extra = getArguments();
        ArrayList<Form> eventList = extra
                .getParcelableArrayList(ARG_FORM);


        return new AddSurvey(eventList, bundle.getInt(ARG_CHANNEL),
        (bundle.getInt(ARG_COMMUNICATION)));
    }

    @Override
    protected void webResponse(String tag, HTTPServiceProxy httpServiceProxy, Object response, Object o, Header[] headers) {
        try {
            // Element 0 must be a ViewCommunicationResponse and element 1 a String, which is
            // passed on as the download URL. A result of any other shape throws, goes to
            // surverError and is reported to DiagnosisManager.
            Object[] obj = (Object[]) response;
            ((SetSurveyRequestListener) getActivity()).surveyResponse((ViewCommunicationResponse) obj[0], (String) obj[1], getArguments().getBoolean(ARG_DOWNLOAD), getArguments().getInt(ARG_CHANNEL),
                    (getArguments().getInt(ARG_COMMUNICATION)));
        } catch (Exception e) {
            ((SetSurveyRequestListener) getActivity()).surverError(response);
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::webResponse()", e, getContext());
        }
    }

    @Override
    protected void webError(HTTPServiceProxy httpServiceProxy, Object requestResponse) {
        ((SetSurveyRequestListener) getActivity()).surverError(requestResponse);
    }
}
