package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.meltelin.Helper.IOHelper;
import com.meltelin.WebHttp.HttpRequest;
import com.midenex.utils.ResourcesUtil;
import com.midenex.utils.SharedPreferencesUtil;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 
 *	Class to call recommendedFeeds service
 */
public class RecommendedFeedsService extends HttpRequest {
		
	private int maxPromoted;
	private int limit;
	private int pageNumber;

	public RecommendedFeedsService(Context _context) {
		super(_context);
	}

	@Override
	public boolean equals(Object another) {
		
		// Two requests are equal when maxPromoted and limit match; pageNumber is not compared and
		// is not sent in the url.
		if(!(another instanceof RecommendedFeedsService))
			return false;
		
		return maxPromoted == ((RecommendedFeedsService)another).maxPromoted &&
			limit == ((RecommendedFeedsService)another).limit;
	}

	public int getMaxPromoted() {
		return maxPromoted;
	}

	public void setMaxPromoted(int maxPromoted) {
		this.maxPromoted = maxPromoted;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * This method will build the url to call the web service
	 * @return Returns the built url
	 */
	@Override
	public Uri.Builder getRequestURL() {
		
		final StringBuilder url = new StringBuilder();
		url.append(ResourcesUtil.getBaseUrl());
		url.append("/service/recommendation/v1/sessions/");
		// at most the first 32 characters of the user token identify the session
		url.append(SharedPreferencesUtil.getUserToken().substring(0, Math.min(SharedPreferencesUtil.getUserToken().length(), 32)));
		url.append("/communication_recommendations");

		Uri.Builder builder = Uri.parse(url.toString()).buildUpon();
		
		// Only maxPromoted and limit go into the query string, so two requests that differ only by
		// page build the same url.
		builder.appendQueryParameter("maxPromoted", String.valueOf(maxPromoted));
		builder.appendQueryParameter("limit", String.valueOf(limit));

		return builder;
	}

	/**
	 * The http request type - In this case it is GET
	 * @return Returns the value representing the type of http request
	 */
	@Override
	public String getHttpMethod() {
		return HTTP_GET;
	}

	/**
	 * Process json returned from Recommended Feeds api
	 *
	 * @param xmlStream The response data built as a stream as it is received from the server
	 */
	@Override
	public void processResponse(final InputStream xmlStream) {

		try {
			// Any read or JSON parse failure is swallowed, leaving the processed object unset for
			// callers to detect.
			String value = IOHelper.getStringFromInputStream(xmlStream);
			JSONObject json_data = new JSONObject(value);
			this.setProcessedObject(json_data);
		} catch (Exception e) {
		}
	}
}
