/*
 * Logs a user in with an email and password and reports the outcome to the hosting activity, which
 * must implement LoginRequestListener. newInstance stores the credentials in the fragment's
 * argument bundle, and getRequest turns the bundle it is given into a Login request. Results then
 * split three ways. On success, any header element named BTSESSION has its value saved as the user
 * token in shared preferences, and then a LoginResponse is handed to the activity. An error
 * response goes to loginError. A system error carrying an ErrorResponse shows a login-failed
 * dialog with an OK label and does not notify the activity.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HeaderElement;

import com.meltelin.R;
import com.meltelin.custom.dialogs.TwoButtonDialog;
import com.meltelin.custom.dialogs.TwoButtonDialogListener;
import com.meltelin.http.model.ErrorResponse;
import com.meltelin.http.model.LoginResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.Login;
import com.midenex.utils.SharedPreferencesUtil;

/**
 * <p/>
 * Request fragment that logs in via the REST Api
 *
 * @see {@link Login}
 */
public class LoginRequestFragment extends MelteLinRequestFragment {

    //Used to save fragment arguments
    private static final String ARG_EMAIL = "ARG_EMAIL";
    private static final String ARG_PASS = "ARG_PASS";


    /**
     * The creational method used to instantiate a request fragment.
     */
    public static RequestFragment newInstance(String email, String password) {
        RequestFragment fragment = new LoginRequestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_PASS, password);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rejecting a host that does not implement LoginRequestListener here, at attach time, is
        // what lets the result callbacks cast getActivity() without checking.
        if (!(activity instanceof LoginRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }

    }


    @Override
    protected BaseHTTPRequest getRequest(Bundle args) {
        return new Login(args.getString(ARG_EMAIL),
                args.getString(ARG_PASS));
    }


    /**
     * This method is only called when the request completed successfully
     */
    @Override
    protected void webResponse(String requestTag, HTTPServiceProxy serviceProxy, Object requestResponse, Object reqData, Header[] headers) {
        //Save token retrieved when logged in
        for (Header header : headers) {

            // Every element of every header is checked, and each one named BTSESSION triggers its
            // own setUserToken call, in header order.
            for (HeaderElement headerElement : header.getElements()) {
                if (headerElement.getName().equals("BTSESSION"))
                    SharedPreferencesUtil.setUserToken(headerElement.getValue());
            }
        }


        LoginRequestFragment reqFragment = new LoginRequestFragment();
        reqFragment.getArguments();

        // A success result that is not a LoginResponse is dropped silently, although a token may
        // already have been saved above.
        if (requestResponse instanceof LoginResponse)
            ((LoginRequestListener) getActivity()).loginResponse((LoginResponse) requestResponse);
    }

    /**
     * This method is only called when the request returned an error.
     */
    @Override
    protected void webError(HTTPServiceProxy serviceProxy, Object requestResponse) {

        ((LoginRequestListener) getActivity()).loginError(requestResponse);
    }

    @Override
    protected void onWebSystemError(HTTPServiceProxy serviceProxy, Object requestResponse, Object reqData) {
        if (requestResponse instanceof ErrorResponse) {
            final ErrorResponse errorResponse = (ErrorResponse) requestResponse;

            TwoButtonDialog customDialog = new TwoButtonDialog(getActivity(),
                    getString(R.string.login_failed_title), getString(R.string.login_failed_message), null, "OK");
            // Every callback only cancels the dialog, so however it is closed nothing else
            // happens.
            customDialog.setListener(new TwoButtonDialogListener() {
                @Override
                public void positiveButton(TwoButtonDialog dialog) {
                    dialog.cancel();
                }

                @Override
                public void onCancel(TwoButtonDialog dialog) {
                    dialog.cancel();
                }

                @Override
                public void negativeButton(TwoButtonDialog dialog) {
                    dialog.cancel();
                }
            });
            customDialog.show();
        }
    }
}
