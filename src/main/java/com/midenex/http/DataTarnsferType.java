/*
 * Strategy for preparing outgoing requests on either HTTP stack and turning the response stream
 * into a String.
 */
package com.midenex.http;

import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import java.io.InputStream;
import java.net.HttpURLConnection;

public interface DataTarnsferType {
	public void prepareReuqest(HttpRequestBase request);
	public void prepareReuqest(HttpURLConnection urlConn);
	public String prepareResponse(InputStream is);
}
