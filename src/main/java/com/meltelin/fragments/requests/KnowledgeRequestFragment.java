/*
 * Loads one page of knowledge items, typed as FeaturedWebcastResponse, and reports it to the host
 * through KnowledgeRequestListener. The page and page size it asked for are reported along with
 * it. newInstance stores the paging values and, on request, the two no-dialog flags; getRequest
 * builds the Knowledge call from them.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.FeaturedWebcastResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.Knowledge;

public class KnowledgeRequestFragment extends MelteLinRequestFragment {

    private static final String ARG_PAGE_SIZE = "ARG_PAGE_SIZE";
    private static final String ARG_PAGE = "ARG_PAGE";

    public static RequestFragment newInstance(int page, int pageSize, boolean silently) {
        RequestFragment fragment = new KnowledgeRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putInt(ARG_PAGE_SIZE, pageSize);
        // When silently is false, neither flag is put in the Bundle at all, rather than being
        // stored as false.
        if (silently) {
            args.putBoolean("ARG_NO_ACTIVITY_DIALOG", true);
            args.putBoolean("ARG_NO_DIALOG", true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof KnowledgeRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }
    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle args) {
        return new Knowledge(args.getInt(ARG_PAGE), args.getInt(ARG_PAGE_SIZE));
    }

    @Override
    protected void webResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers) {
        KnowledgeRequestListener feedListener = (KnowledgeRequestListener) getActivity();
        // Page and page size are read back from the arguments, not from the response, so they are
        // exactly what newInstance received.
        feedListener.knowledgeResponse((FeaturedWebcastResponse) response, getArguments().getInt(ARG_PAGE), getArguments().getInt(ARG_PAGE_SIZE));
    }

    @Override
    protected void webError(HTTPServiceProxy proxy, Object error) {
        KnowledgeRequestListener feedListener = (KnowledgeRequestListener) getActivity();
        feedListener.knowledgeError(error);
    }

}
