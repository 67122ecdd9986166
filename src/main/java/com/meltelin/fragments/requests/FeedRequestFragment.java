/*
 * Loads one page of a channel's feed and reports it to the host activity through
 * FeedRequestListener. newInstance stores the channel, page and page size, and getRequest passes
 * them to Feed. webResponse echoes the page and page size back so the host can place the results.
 */
package com.meltelin.fragments.requests;

import android.app.Activity;
import android.os.Bundle;

import ch.boye.httpclientandroidlib.Header;

import com.meltelin.http.model.FeedResponse;
import com.midenex.http.BaseHTTPRequest;
import com.midenex.http.HTTPServiceProxy;
import com.midenex.http.fragments.RequestFragment;
import com.midenex.http.impl.Feed;

public class FeedRequestFragment extends MelteLinRequestFragment {
    private static final String ARG_PAGE_SIZE = "ARG_PAGE_SIZE";
    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";

    public static RequestFragment newInstance(int channelID, int page, int pageSize) {
        RequestFragment fragment = new FeedRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putInt(ARG_PAGE_SIZE, pageSize);
        args.putInt(ARG_CHANNEL_ID, channelID);
        // These two flags are set on every feed request, whereas KnowledgeRequestFragment sets
        // them only when asked to run silently; this class never reads them itself.
        args.putBoolean("ARG_NO_ACTIVITY_DIALOG", true);
        args.putBoolean("ARG_NO_DIALOG", true);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof FeedRequestListener)) {
            throw new RuntimeException("Wrong interface type");
        }
    }

    @Override
    protected BaseHTTPRequest getRequest(Bundle args) {
        return new Feed(args.getInt(ARG_CHANNEL_ID), args.getInt(ARG_PAGE), args.getInt(ARG_PAGE_SIZE));
    }

    @Override
    protected void webResponse(String tag, HTTPServiceProxy proxy, Object response, Object extra, Header[] headers) {
        FeedRequestListener feedListener = (FeedRequestListener) getActivity();
        // Only page and page size are passed back, not the channel ID, so the host must know which
        // channel it asked for.
        feedListener.feedResponse((FeedResponse) response, getArguments().getInt(ARG_PAGE), getArguments().getInt(ARG_PAGE_SIZE));
    }

    @Override
    protected void webError(HTTPServiceProxy proxy, Object error) {
        FeedRequestListener feedListener = (FeedRequestListener) getActivity();
        feedListener.feedError(error);
    }
}
