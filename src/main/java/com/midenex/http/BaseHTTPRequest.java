/*
 * Builds a request URL for an HTTPServiceProxy by joining baseUrl, the urlAddon() path and a query
 * string. The query is made from the urlParams format template, filled with URL-encoded values
 * from getParams(), plus an extra paramsAddon() part. Subclasses override those three hooks, and
 * checkRawCache always reports no cached value.
 */
package com.midenex.http;

import com.midenex.http.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseHTTPRequest extends HTTPServiceProxy {
	
	private String urlParams;
	private String baseUrl;
	
	protected BaseHTTPRequest(String baseUrl,String urlParams,HTTPType type,DataTarnsferType transfer,AuthorizationProvider auth,AuthenticationProvider authentication) {
		this(null,baseUrl,urlParams,type,transfer,auth,authentication,false);
	}
	
	protected BaseHTTPRequest(String tag,String baseUrl,String urlParams,HTTPType type,DataTarnsferType transfer,AuthorizationProvider auth,AuthenticationProvider authentication,boolean automaticLogout) {
		super(tag,type,transfer,auth,authentication,automaticLogout);
		this.baseUrl=baseUrl;
		this.urlParams = urlParams;
		LogUtil.log("HTTP",getClass().getName());
	}
	
	@Override
	protected Object checkRawCache() {
		return null;
	}

	@Override
	protected String getUrl() {
		String url = urlParams;
		String paramsAddon = paramsAddon();
		
		if(url != null && !url.trim().equals("")) {
			Object[] params = getParams();
			if(params != null) {
				for(int i=0; i<params.length; i++) {
					try {
						if(params[i] == null) {
							// Nulls become "" so the template does not receive the word "null";
							// the params array returned by getParams() is overwritten in place.
							params[i] = "";
						}
						params[i] = URLEncoder.encode(String.valueOf(params[i]), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				url = String.format(url, params);
			}
			
			if(paramsAddon != null && !paramsAddon.trim().equals("")) {
				paramsAddon = "&"+paramsAddon;
			}
			
			url = baseUrl+urlAddon()+"?"+url+paramsAddon;
		} else {
			// With no template, the addon alone becomes the query and takes the "?" prefix instead
			// of "&".
			if(paramsAddon != null && !paramsAddon.trim().equals("")) {
				paramsAddon = "?"+paramsAddon;
			}
			url = baseUrl+urlAddon()+paramsAddon;
		}
		return url;
	}
	
	protected Object[] getParams() {
		return null;
	}
	
	protected String paramsAddon() {
		return "";
	}
	
	protected String urlAddon() {
		return "";
	}
}
