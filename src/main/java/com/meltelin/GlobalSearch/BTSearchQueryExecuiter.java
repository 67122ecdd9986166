package com.meltelin.GlobalSearch;

import android.net.Uri;
import android.text.TextUtils;

import com.meltelin.App;
import com.meltelin.BTModels.BTFeedsResponse;
import com.meltelin.Constants.GLOBAL_SEARCH;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebServices.FeedsDetailsService;
import com.meltelin.WebServices.GenericGetHttpService;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a BTSearchQuery one page at a time: a GET to the search host for RECORDS_SIZE hits from the
 * query's start, then FeedsDetailsService for the webinars of those hits, which are appended to the
 * query's result. Failures pass on the HTTP status, or QUEUE_OVERFLOW_ERROR_CODE from the queue.
 */
public class BTSearchQueryExecuiter implements IHttpRequestStatusReceiver {

    public interface AWSExecuiterListener {
        void onRequestStart();

        void onRequestFinish(BTSearchQuery query);

        void onRequestFailure(BTSearchQuery query, int errorCode, String reason);
    }

    private AWSExecuiterListener listener;
    private BTSearchQuery query;
    private boolean isNextPage;
    private boolean isRunning;
    private boolean isLoadNextPage;
    /**
     * Where the start moves to once this page's webinars are added; held until finish.
     */
    private int nextStart;

    public void setListener(AWSExecuiterListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * True when the last loadNextPage call started a page.
     */
    public boolean isLoadNextPage() {
        return isLoadNextPage;
    }

    /**
     * @param isNextPage false searches from the first hit into a new result; true appends the page
     *                   that begins at the query's start.
     */
    public void execuiteQuery(BTSearchQuery query, boolean isNextPage) {
        // Only one query is followed at a time; the callbacks write into the query passed last.
        this.query = query;
        this.isNextPage = isNextPage;
        if (!isNextPage) {
            // A first page always starts at hit 0, whatever start the query held before.
            query.setStart(0);
        }
        // Running is set and the start reported before queuing, because the queue may refuse the
        // request and report the failure at once.
        isRunning = true;
        // The listener must be set before any query runs; it is called without a null check.
        listener.onRequestStart();
        GenericGetHttpService request = new GenericGetHttpService(App.getContext());
        request.setUrl(getSearchUrl(query));
        request.setHttpRequestStatusReceiver(this);
        HttpRequestQueue.getInstance().addHttpRequest(request, HttpRequest.Priority.HIGH);
    }

    /**
     * Starts the page after the hits already loaded; false once every hit found is loaded.
     */
    public boolean loadNextPage(BTSearchQuery query) {
        // Needs the result of an earlier page. E.g. start 40 with 45 found loads a page; start 45
        // returns false.
        isLoadNextPage = query.getStart() < query.getResult().getFound();
        if (isLoadNextPage) {
            execuiteQuery(query, true);
        }
        return isLoadNextPage;
    }

    /**
     * e.g. https://search-api.example/search-service/search?q=cloud&return-fields=id%2Cpromoted
     * &rank=-webcast_relevance&facet=keywords&size=20&start=0
     */
    private Uri.Builder getSearchUrl(BTSearchQuery query) {
        // Order, stats and return fields must all be set. Uri.Builder encodes each value.
        return Uri.parse(GLOBAL_SEARCH.AWS_SCHEMA + GLOBAL_SEARCH.AWS_BASE_URL + GLOBAL_SEARCH.AWS_VERSION + GLOBAL_SEARCH.AWS_QUERY_URI).buildUpon()
                .appendQueryParameter(GLOBAL_SEARCH.AWS_Q, query.getQuery())
                .appendQueryParameter(GLOBAL_SEARCH.AWS_RETURN_FIELDS, TextUtils.join(",", query.getReturnFieldsList()))
                .appendQueryParameter(GLOBAL_SEARCH.AWS_RANK, query.getOrder().getValue())
                .appendQueryParameter(GLOBAL_SEARCH.AWS_FACET, query.getStats().getValue())
                .appendQueryParameter(GLOBAL_SEARCH.AWS_SIZE, GLOBAL_SEARCH.RECORDS_SIZE)
                .appendQueryParameter(GLOBAL_SEARCH.AWS_START, String.valueOf(query.getStart()));
    }

    /**
     * Reads {"hits":{"found":N,"hit":[{"id":"channelId-communicationId"},...]}} and returns the hit
     * ids joined by commas, the form FeedsDetailsService takes; "" for no hits.
     */
    private String readHits(JSONObject response) throws JSONException {
        JSONObject hits = response.getJSONObject("hits");
        JSONArray hit = hits.getJSONArray("hit");
        if (!isNextPage) {
            // Made only after "hits" and "hit" are read, so a first-page reply without them keeps
            // the previous result.
            query.setResult(new BTSearchQuery.Result());
        }
        // An empty page ends the paging even when "found" counts more hits.
        query.getResult().setFound(hit.length() == 0 ? 0 : hits.getInt("found"));
        // E.g. start 20 and 20 hits give 40.
        nextStart = query.getStart() + hit.length();
        StringBuilder webCastIds = new StringBuilder();
        for (int i = 0; i < hit.length(); i++) {
            webCastIds.append(hit.getJSONObject(i).getString("id") + ",");
        }
        // Drops the trailing comma, e.g. "a,b," becomes "a,b". With no hits the string is empty
        // and stays "".
        return webCastIds.toString().replaceFirst(".$", "");
    }

    /**
     * The start moves on only here, so a page whose details failed is asked for again.
     */
    private void finish() {
        query.setStart(nextStart);
        isRunning = false;
        listener.onRequestFinish(query);
    }

    @Override
    public void onRequestSuccess(HttpRequest httpRequest) {
        // The details reply is told apart by its type; every other success is the search reply.
        if (httpRequest instanceof FeedsDetailsService) {
            // BTFeedsResponse swallows parse errors, so an unreadable reply adds no webinars.
            query.getResult().getResult().addAll(new BTFeedsResponse((JSONObject) httpRequest.getProcessedObject()).getCommunications());
            finish();
            return;
        }
        String webCastIds;
        try {
            webCastIds = readHits((JSONObject) httpRequest.getProcessedObject());
        } catch (Exception e) {
            // An unreadable search reply is reported with 200, as the feed screens do.
            onRequestFailure(httpRequest, HttpURLConnection.HTTP_OK, e.toString());
            return;
        }
        if (webCastIds.isEmpty()) {
            // Nothing to look up, and found is 0, so loadNextPage stops.
            finish();
        } else {
            FeedsDetailsService feedsService = new FeedsDetailsService(App.getContext());
            feedsService.setWebCastIds(webCastIds);
            feedsService.setHttpRequestStatusReceiver(this);
            // Its reply comes back to this receiver and takes the branch above.
            HttpRequestQueue.getInstance().addHttpRequest(feedsService, HttpRequest.Priority.HIGH);
        }
    }

    @Override
    public void onRequestFailure(HttpRequest httpRequest, int errorCode, String errorMsg) {
        // Cleared before the listener runs, so the listener may start another query; finish keeps
        // the same order.
        isRunning = false;
        listener.onRequestFailure(query, errorCode, errorMsg);
    }

    @Override
    public void onRequestPreExecute(HttpRequest httpRequest) {

    }

    @Override
    public void onRequestPostExecute(HttpRequest httpRequest) {

    }

    @Override
    public void onRequestProgressUpdate(HttpRequest httpRequest, int currentProgress) {

    }
}
