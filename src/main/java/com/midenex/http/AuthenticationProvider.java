/*
 * Builds a JSON-RPC 2.0 request body from a method name and its params, then signs that exact body
 * with HMAC-SHA1 and adds the result as an "Authentication" header. A user/pass pair signs with
 * the password as key; a token signs with the token itself. provideAuthentification returns the
 * body so the caller can send it as the request entity, since the signature is only valid for
 * those bytes.
 */
package com.midenex.http;

import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;

import com.midenex.http.utils.HmacUtil;
import com.midenex.http.utils.LogUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationProvider {
	
	private String user;
	private String pass;
	private String token;
	
	private String method;
	private Object[] params;
	/**
	 * When true, params are sent as a positional array; when false, they are read as alternating
	 * key/value pairs and sent inside one object.
	 */
	private boolean order;
	
	public AuthenticationProvider(String user, String pass, String method, Object[] params, boolean order) {
		this(method,params,order);
		this.user = user;
		this.pass = pass;
	}
	
	public AuthenticationProvider(String token, String method, Object[] params, boolean order) {
		this(method,params,order);
		this.token = token;
	}
	
	private AuthenticationProvider(String method, Object[] params, boolean order) {
		this.method = method;
		this.params = params;
		this.order = order;
	}
	
	public String getUser() {
		return user;
	}
	
	public String getPass() {
		return pass;
	}
	
	public String getToken() {
		return token;
	}
	
	public String provideAuthentification(HttpRequestBase request) {
		String json = buildJsonData();
		// A user/pass pair wins over a token when both are set; with neither, no header is added
		// and null is returned.
		if(user != null && pass != null) {
			String auth = "partner-code="+user+",hmac-sha1="+HmacUtil.hmacSha1(json,pass);
			request.addHeader("Authentication", auth);
			LogUtil.log("HTTP Authentication", auth);
			return json;
		}
		if(token != null) {
			String auth = "partner-token="+token+",hmac-sha1="+HmacUtil.hmacSha1(json,token);
			request.addHeader("Authentication", auth);
			// Only the token branch masks its value in the log; the other branch logs the full
			// header.
			LogUtil.log("HTTP Authentication", "partner-token=***");
			return json;
		}
		return null;
	}
	
	private String buildJsonData() {
		// JSON-RPC 2.0 envelope; params are key/value pairs unless order is set
		JSONObject json = new JSONObject();
		try {
			json.put("jsonrpc", "2.0");
			json.put("method", method);
			
			JSONArray arr = new JSONArray();
			if(params != null) {
				// Example: params {"a",1,"b",2} gives "params":[{"a":1,"b":2}] here, and
				// ["a",1,"b",2] when order is true.
				if(!order) {
					JSONObject obj = new JSONObject();
					int i = 0;
					// Needs an even length with String keys; an odd length throws
					// ArrayIndexOutOfBoundsException and a non-String key throws
					// ClassCastException, and neither is caught below.
					while(i < params.length) {
						String key = (String)params[i++];
						Object value = params[i++];
						obj.put(key, value);
					}
					arr.put(obj);
				} else {
					for(Object p : params) {
						arr.put(p);
					}
				}
			}
			json.put("params", arr);
			
			// A random UUID plus the current millis makes every call produce a different body, and
			// so a different signature.
			json.put("id", UUID.randomUUID().toString()+"-"+System.currentTimeMillis());
		} catch (JSONException e) {
			// A JSONException is only printed, so whatever fields were already added are still
			// returned.
			e.printStackTrace();
		}
		LogUtil.log("HTTP Authentication json", json.toString());
		return json.toString();
	}
}
