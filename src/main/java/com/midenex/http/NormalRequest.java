/*
 * Supplies the plain request and response handling for a transfer: it sets common headers on
 * either an HttpClient request or an HttpURLConnection, and reads a response stream fully into a
 * string. The two prepareReuqest variants set the same headers in the same order, so both
 * transports send equivalent requests.
 */
package com.midenex.http;

import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;

public class NormalRequest implements DataTarnsferType {
	/**
	 * Each constant carries the media type string written into the Content-Type or Accept header.
	 */
	public static enum ContentType{APPLICATION_JSON("application/json"), APPLICATION_FORM_URL("application/x-www-form-urlencoded"), APPLICATION_XML("application/xml");
		private String value;
		private ContentType(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	};
	protected ContentType contentType, accept;
	/**
	 * Used as a name/value pair: element 0 is the header name and element 1 its value, so a
	 * non-null array needs at least two elements.
	 */
	protected String[] cookie;
	
	
	
	public NormalRequest() {
		this(null,null,null);
	}
	
	public NormalRequest(ContentType contentType) {
		this(contentType,null,null);
	}
	public NormalRequest(ContentType contentType,ContentType accept) {
		this(contentType,accept,null);
	}
	public NormalRequest(ContentType contentType, ContentType accept,String[] cookie) {
		this.contentType = contentType;
		this.cookie = cookie;
		this.accept = accept;
	}
	
	@Override
	public void prepareReuqest(HttpRequestBase reuqestBase) {
		reuqestBase.addHeader("MelteLin-API-Client", "android-app");
		// setHeader replaces any existing header of the same name, while the client id and
		// keep-alive headers are appended with addHeader. The charset suffix gives values such as
		// "application/json; charset=utf-8".
		if(this.contentType!=null)
			reuqestBase.setHeader("Content-Type", contentType.getValue()
				+ "; charset=utf-8");
		if(this.accept!=null)
			reuqestBase.setHeader("Accept", accept.getValue());
		reuqestBase.addHeader("Connection", "keep-alive");
		if(cookie!=null)
			reuqestBase.addHeader(cookie[0], cookie[1]);
	}

	@Override
	public void prepareReuqest(HttpURLConnection urlConnection) {
		urlConnection.setRequestProperty("MelteLin-API-Client", "android-app");
		if(this.contentType!=null)
			urlConnection.setRequestProperty("Content-Type", contentType.getValue()
					+ "; charset=utf-8");
		if(this.accept!=null)
			urlConnection.setRequestProperty("Accept", accept.getValue());
		urlConnection.setRequestProperty("Connection", "keep-alive");
		if(cookie!=null)
			urlConnection.setRequestProperty(cookie[0], cookie[1]);
	}
	
	@Override
	public String prepareResponse(InputStream in) {
		if(in==null)
			return "";
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			return writer.toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
