/*
 * Shows a survey built from the forms of a ViewCommunicationResponse, and submits it once every
 * visible item passes validation. load packs the response, the channel and communication IDs and
 * the download flag into the fragment arguments. onCreate unpacks them into fields, and
 * onSaveInstanceState puts the response back so a recreated fragment reads the same object.
 * onCreateView adds one view per visible form item to the list container and wires the send
 * button. That button either starts a SetSurveyRequestFragment on the tab fragment manager or
 * shows a warning dialog.
 */
package com.meltelin.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.R;
import com.meltelin.adapters.SurvayAdapter;
import com.meltelin.custom.FormItemView;
import com.meltelin.custom.Titlebar;
import com.meltelin.custom.dialogs.TwoButtonDialog;
import com.meltelin.custom.dialogs.TwoButtonDialogListener;
import com.meltelin.fragments.requests.SetSurveyRequestFragment;
import com.meltelin.http.model.Form;
import com.meltelin.http.model.FormItem;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.midenex.http.fragments.RequestFragment;

public class SurveyFragment extends BaseTabFragment {
    /**
     * Factory that stores all four values in the arguments Bundle; create instances through it,
     * since onCreate reads every field from those arguments.
     */
    public static SurveyFragment load(ViewCommunicationResponse response, int channelID,
                                      int communicationID, boolean download) {
        SurveyFragment fragment = new SurveyFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RESP, response);
        args.putInt(ARG_CHANNEL, channelID);
        args.putInt(ARG_COMMUNICATION, communicationID);
        args.putBoolean(ARG_DOWNLOAD, download);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_RESP = "ARG_RESP";
    private static final String ARG_CHANNEL = "ARG_CHANNEL";
    private static final String ARG_COMMUNICATION = "ARG_COMMUNICATION";
    private static final String ARG_DOWNLOAD = "ARG_DOWNLOAD";

    /**
     * Set in onCreate from the arguments and read again when the survey is sent, so the scroll
     * flags cleared in createList are part of what gets submitted.
     */
    private ViewCommunicationResponse response;
    private int channelID;
    private int communicationID;
    private boolean download;

    private SurvayAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the empty SurveyFragmentListener; any other host fails
        // at attach time with a RuntimeException.
        if (!(activity instanceof SurveyFragmentListener)) {
            throw new RuntimeException("Wrong interface type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Writes the current response back into the arguments, which the framework keeps
            // across recreation, so onCreate restores this object rather than the one first passed
            // to load.
            getArguments().putParcelable(ARG_RESP, response);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onSaveInstanceState", e,
                    getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // If anything here throws, the error is reported with a prompt and the fields not yet
            // assigned keep their defaults (null, 0, false).
            response = (ViewCommunicationResponse) getArguments().getParcelable(ARG_RESP);
            channelID = getArguments().getInt(ARG_CHANNEL);
            communicationID = getArguments().getInt(ARG_COMMUNICATION);
            download = getArguments().getBoolean(ARG_DOWNLOAD);
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreate", e, getContext());
        }
    }

    private View getFormView(FormItem fi, ViewGroup parent) {
        return FormItemView.getServeyView(getActivity(), parent, fi);
    }

    /**
     * Walks every form and its items in order and appends one view per non-hidden item, so
     * on-screen order matches response order; hidden items get no view.
     */
    private void createList(ViewGroup l) {
        for (Form form : response.getForms()) {
            for (FormItem fi : form.getFormItems()) {
                if (fi.isHidden()) {

                } else {
                    // Scrolling is switched off on the item itself before its view is built, and
                    // that change stays on the item inside response.
                    if (fi.isScroll()) {
                        fi.setScroll(false);
                    }
                    View fiv = getFormView(fi, l);
                    l.addView(fiv);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated outside the try so a view is still returned when the setup below fails and is
        // reported.
        View v = inflater.inflate(R.layout.survey, container, false);
        try {

            Titlebar tb = (Titlebar) v.findViewById(R.id.stitlebar);
            tb.setTitle("Survey");
            createList((ViewGroup) v.findViewById(R.id.list_ll));
            v.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean valid = true;
                    // Only non-hidden items are checked, matching what createList displays. The
                    // break leaves just the inner loop, so later forms are still scanned, but once
                    // valid is false it stays false.
                    for (Form form : response.getForms()) {
                        for (FormItem fi : form.getFormItems()) {
                            if (!fi.isHidden() && !fi.isValid()) {
                                valid = false;
                                break;
                            }
                        }
                    }

                    if (valid) {
                        // Submits the whole form list, hidden items included, with the IDs and
                        // download flag from the arguments; the request runs on the tab activity's
                        // fragment manager.
                        RequestFragment.doRequest(getTabActivityConnector().getTabFragmentManager(), SetSurveyRequestFragment.newInstance(channelID, communicationID, response.getForms(), download));
                    } else {
                        // The Close button cancels the dialog; the other two callbacks do nothing.
                        TwoButtonDialog dlg = new TwoButtonDialog(getActivity(), "Warning", getString(R.string.empthy_fields), "Close", "");
                        dlg.setListener(new TwoButtonDialogListener() {
                            @Override
                            public void positiveButton(TwoButtonDialog dialog) {
                                dialog.cancel();
                            }

                            @Override
                            public void negativeButton(TwoButtonDialog dialog) {

                            }

                            @Override
                            public void onCancel(TwoButtonDialog dialog) {

                            }
                        });
                        dlg.show();
                    }

                }
            });

        } catch (Exception e) {
            // Errors are reported with a prompt instead of propagating, so the returned view may
            // be only partly set up.
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onCreateView", e, getContext());
        }
        return v;
    }
}
