/*
 * Adds an HTTP Basic "Authorization" header built from a user and password. It has one overload
 * for the Android httpclient request type and one for Apache's, and both use the same logic.
 */
package com.midenex.http;

import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import com.midenex.http.utils.Base64;
import com.midenex.http.utils.LogUtil;

public class AuthorizationProvider {
	
	private String user;
	private String pass;
	
	public AuthorizationProvider(String user, String pass) {
		this.user = user;
		this.pass = pass;
	}
	
	public String getUser() {
		return user;
	}
	
	public String getPass() {
		return pass;
	}
	
	public void provideAthorization(HttpRequestBase request) {
		// No header is sent only when both values are empty strings; a null user or pass throws
		// NullPointerException here.
		if(user.equals("") && pass.equals("")) {
			return;
		}
		// getBytes() uses the platform default charset, so non-ASCII credentials depend on the
		// device encoding.
		String auth = "Basic "+Base64.encodeBytes((user+":"+pass).getBytes());
		request.setHeader("Authorization",auth);
		LogUtil.log("HTTP Authorization", "Basic ***");
	}
	
	public void provideAthorization(org.apache.http.client.methods.HttpRequestBase request) {
		if(user.equals("") && pass.equals("")) {
			return;
		}
		String auth = "Basic "+Base64.encodeBytes((user+":"+pass).getBytes());
		request.setHeader("Authorization",auth);
		LogUtil.log("HTTP Authorization", "Basic ***");
	}
}
