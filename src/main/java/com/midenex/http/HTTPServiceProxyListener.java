/*
 * Callbacks through which an HTTPServiceProxy reports each outcome of a request, from start and
 * progress through cache hits, connectivity and IO failures, to classified responses; each
 * receives the proxy so one listener can serve several proxies.
 */
package com.midenex.http;

import ch.boye.httpclientandroidlib.Header;

public interface HTTPServiceProxyListener {

	void onStatusError(HTTPServiceProxy p, Object obj, String responseCode,Object tag);
	void onSystemError(HTTPServiceProxy p, Object obj,Object tag);
	void onResponse(HTTPServiceProxy p, Object obj,Object tag,Header[] responseHeaders);
	void onUnexpectedResponse(HTTPServiceProxy p, String response);
	void onNoResponse(HTTPServiceProxy p, Object obj);
	void onServiceError(HTTPServiceProxy p, Object obj);
	void onNoInternetConnection(HTTPServiceProxy p);
	void onStartService(HTTPServiceProxy p,boolean isNewTask);
	void onInProgress(HTTPServiceProxy p);
	void onIOError(HTTPServiceProxy p, Object obj);
	void onCache(HTTPServiceProxy p, Object cache, Object tag);
	void postPercentage(HTTPServiceProxy p,int percentage);
}
