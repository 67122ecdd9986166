/*
 * Lifecycle callbacks for a request's owner; HttpRequestQueue calls them on the main looper,
 * except its 429 refusal, which runs on the enqueuing thread.
 */
package com.meltelin.WebHttp;

public interface IHttpRequestStatusReceiver
{
    void onRequestPreExecute(HttpRequest httpRequest);
    void onRequestPostExecute(HttpRequest httpRequest);

    void onRequestSuccess(HttpRequest httpRequest);
    void onRequestFailure(HttpRequest httpRequest, int errorCode, String errorMsg);

    void onRequestProgressUpdate(HttpRequest httpRequest, int currentProgress);
}
