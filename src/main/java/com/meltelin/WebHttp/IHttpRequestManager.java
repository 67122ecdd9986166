/*
 * Callbacks a request uses to report its lifecycle to whatever scheduled it; HttpRequestQueue
 * implements them.
 */
package com.meltelin.WebHttp;

public interface IHttpRequestManager
{
    void onRequestPreExecute(HttpRequest httpRequest);
    void onRequestPostExecute(HttpRequest httpRequest);

    void onRequestSuccess(HttpRequest httpRequest);
    void onRequestFailure(HttpRequest httpRequest, int errorCode, String errorMsg);

    void onRequestProgressUpdate(HttpRequest httpRequest, int currentProgress);
}
