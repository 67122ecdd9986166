package com.midenex.http;

import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class GZIPRequest extends NormalRequest{
	public GZIPRequest() {
		super(null);
	}
	public GZIPRequest(ContentType request) {
		super(request);
	}
	public GZIPRequest(ContentType request, ContentType response) {
		super(request,response);
	}
	public GZIPRequest(ContentType request, ContentType response, String [] headers) {
		super(request,response,headers);
	}
	
	@Override
	public void prepareReuqest(HttpRequestBase request) {
		super.prepareReuqest(request);
		// Only asks for gzip; prepareResponse always unwraps, so the server must actually
		// compress.
		request.addHeader("Accept-Encoding", "gzip");
	}

	@Override
	public void prepareReuqest(HttpURLConnection urlConn) {
		super.prepareReuqest(urlConn);
		urlConn.setRequestProperty("Accept-Encoding", "gzip");
	}

	@Override
	public String prepareResponse(InputStream is) {
		// Null stream or a non-gzip body yields "" rather than an error.
		if(is != null) {
			try {
				return super.prepareResponse(new GZIPInputStream(is));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
