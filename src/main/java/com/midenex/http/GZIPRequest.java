/*
 * A NormalRequest that also asks for gzip on both client types and decodes compressed bodies
 * itself. The constructors only pass content types and headers through. Before decoding, the
 * response is sniffed by its first two bytes, so the same instance handles both compressed and
 * plain bodies.
 */
package com.midenex.http;

import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import java.io.BufferedInputStream;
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
		// Only asks for gzip; prepareResponse unwraps only bodies that are actually
		// compressed.
		request.addHeader("Accept-Encoding", "gzip");
	}

	@Override
	public void prepareReuqest(HttpURLConnection urlConn) {
		super.prepareReuqest(urlConn);
		urlConn.setRequestProperty("Accept-Encoding", "gzip");
	}

	@Override
	public String prepareResponse(InputStream is) {
		// Null stream yields "" rather than an error; a non-gzip body is read as is.
		if(is != null) {
			try {
				InputStream in = new BufferedInputStream(is);
				// The mark lets the two peeked bytes be pushed back by reset(), so both branches
				// read the body from its first byte.
				in.mark(2);
				int b0 = in.read();
				int b1 = in.read();
				in.reset();
				// 0x1f 0x8b is the gzip magic header.
				if(b0 == 0x1f && b1 == 0x8b) {
					return super.prepareResponse(new GZIPInputStream(in));
				}
				return super.prepareResponse(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
