/*
 * Registers a new user from a first name, last name, email, password and time zone, and reports
 * the result to the hosting activity, which must implement RegistrationRequestListner. The five
 * values travel from newInstance to getRequest through the fragment's argument bundle. On an
 * error, known ErrorResponse codes first raise a modal alert with a fixed message, and the
 * activity's onRegistrationError is then called in every case. On success the response is cast to
 * RegistrationResponse. If that cast or the listener call throws, the activity gets
 * onRegistrationError instead, and the failure is reported through DiagnosisManager with a retry
 * prompt.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.http.model.ErrorResponse;
import com.meltelin.http.model.RegistrationResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.Registration;

/**
 * <p/>
 * Request fragment that registers a user via the REST Api
 */
public class RegistrationRequestFragment extends MelteLinRequestFragment {

    //Used to save fragment arguments
    private static final String ARG_EMAIL = "ARG_EMAIL";
    private static final String ARG_PASS = "ARG_PASS";
    private static final String ARG_FNAME = "ARG_FNAME";
    private static final String ARG_LNAME = "ARG_LNAME";
    private static final String ARG_TIMEZONE = "ARG_TIMEZONE";


    /**
     * The creational method used to instantiate a request fragment.
     */
    public static RequestFragment newInstance(String fName, String lName, String emailAddress, String password, String timeZone) {


        RequestFragment fragment = new RegistrationRequestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FNAME, fName);
        args.putString(ARG_LNAME, lName);
        args.putString(ARG_EMAIL, emailAddress);
        args.putString(ARG_PASS, password);
        args.putString(ARG_TIMEZONE, timeZone);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof RegistrationRequestListner)) {
            throw new RuntimeException("Wrong interface type");
        }

    }

    @Override
    protected void webError(HTTPServiceProxy serviceProxy, Object requestResponse) {


        if (requestResponse instanceof ErrorResponse) {
            ErrorResponse errorResponse = (ErrorResponse) requestResponse;

            // InvalidFormItem and InvalidArgument show the same text. Any other code, or a
            // response that is not an ErrorResponse, shows no alert but still reaches the listener
            // below.
            switch (errorResponse.getCode()) {
                case UserAlreadyExists:
                    errorAlertDialog("User already exists");
                    break;
                case InvalidFormItem:
                    errorAlertDialog("Invalid Argument. Please check fields and try again");
                    break;
                case InvalidArgument:
                    errorAlertDialog("Invalid Argument. Please check fields and try again");
                    break;
                case ChannelNotFound:
                    errorAlertDialog("Channel not found. Something went wrong please try again later");
                    break;
                default:
                    break;
            }

        }

        ((RegistrationRequestListner) getActivity()).onRegistrationError(requestResponse);
    }

    /**
     * This method is only called when the request completed successfully
     */
    @Override
    protected void webResponse(String tag, HTTPServiceProxy httpServiceProxy, Object response, Object o, Header[] headers) {

        // The catch covers a response of another type, which fails the cast with
        // ClassCastException, and anything the activity's registrationResponse throws, so both end
        // in onRegistrationError.
        try {
            RegistrationRequestFragment reqFragment = new RegistrationRequestFragment();
            reqFragment.getArguments();

            ((RegistrationRequestListner) getActivity()).registrationResponse((RegistrationResponse) response);
        } catch (Exception e) {
            ((RegistrationRequestListner) getActivity()).onRegistrationError(response);


            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::webResponse :: Response :"
                    + response.toString(), e, "Something went wrong. Please try again.", getContext());

        }
    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle bundle) {
        String fName = bundle.getString(ARG_FNAME);
        String lName = bundle.getString(ARG_LNAME);
        String emailAddress = bundle.getString(ARG_EMAIL);
        String password = bundle.getString(ARG_PASS);
        String timeZone = bundle.getString(ARG_TIMEZONE);


        // The time zone is passed fourth and the password fifth, which is not the order
        // newInstance takes them in.
        return new Registration(fName, lName, emailAddress, timeZone, password);
    }

    private void errorAlertDialog(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle("MelteLin");
        bld.setMessage(message);
        // Because the alert is not cancelable, back presses and outside taps leave it open, and
        // only the Ok button dismisses it.
        bld.setCancelable(false);

        bld.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        bld.create().show();
    }
}
