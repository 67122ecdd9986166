/*
 * Fetches one page of the user's subscriptions and hands it to the hosting activity, which must
 * implement SubscribedRequestListener. newInstance stores the page number and page size in the
 * argument bundle, and they are sent through a Subscribe request. Both are then echoed back with
 * the SubscribedResponse, so the activity knows which page arrived.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.SubscribedResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.Subscribe;

public class SubscribedRequestFragment extends MelteLinRequestFragment {

    //Used to save fragment arguments
    private static final String ARG_PAGE_SIZE = "ARG_PAGE_SIZE";
    private static final String ARG_PAGE = "ARG_PAGE";

    public static RequestFragment newInstance(int pageNumber, int pageSize, boolean noDialog) {
        RequestFragment fragment = new SubscribedRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putInt(ARG_PAGE_SIZE, pageSize);

        // When noDialog is false, both dialog flags are left out of the bundle rather than stored
        // as false.
        if (noDialog) {
            args.putBoolean("ARG_NO_DIALOG", true);
            args.putBoolean("ARG_NO_ACTIVITY_DIALOG", true);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof SubscribedRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }

    }

    @Override
    protected void webError(HTTPServiceProxy serviceProxy, Object requestResponse) {
        ((SubscribedRequestListener) getActivity()).subscribedError(requestResponse);
    }

    /**
     * This method is only called when the request completed successfully
     */
    @Override
    protected void webResponse(String requestTag, HTTPServiceProxy serviceProxy, Object requestResponse, Object reqData, Header[] headers) {
        ((SubscribedRequestListener) getActivity()).subscribedResponse((SubscribedResponse) requestResponse, getArguments().getInt(ARG_PAGE), getArguments().getInt(ARG_PAGE_SIZE));

    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle bundle) {
        // Page and size are used exactly as stored, with no range check, so zero or negative
        // values are sent unchanged.
        return new Subscribe(bundle.getInt(ARG_PAGE), bundle.getInt(ARG_PAGE_SIZE));
    }
}
