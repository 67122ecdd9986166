package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.meltelin.Helper.IOHelper;
import com.meltelin.WebHttp.HttpRequest;
import com.midenex.utils.ResourcesUtil;

import java.io.InputStream;

/**
 * 
 *	Class to call channels service
 */
public class SubscribedChannelsService extends HttpRequest {
		
	private int page;
	public SubscribedChannelsService(Context _context) {
		super(_context);
	}

	@Override
	public boolean equals(Object another) {
		
		// Equality depends only on the page number, since the path and page size are the same for
		// every instance.
		if(!(another instanceof SubscribedChannelsService))
			return false;
		
		return page == ((SubscribedChannelsService)another).page;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * This method will build the url to call the web service
	 * @return Returns the built url
	 */
	@Override
	public Uri.Builder getRequestURL() {
		
		final StringBuilder url = new StringBuilder();
		url.append(ResourcesUtil.getBaseUrl());
		url.append("/service/channel/v2/my/channel/subscriptions");
		

		Uri.Builder builder = Uri.parse(url.toString()).buildUpon();
		
		builder.appendQueryParameter("page", String.valueOf(page));
		// The page size is always 20, so page numbers count in steps of 20 channels.
		builder.appendQueryParameter("pageSize", "20");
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

	@Override
	public void buildHeaders() {
		this.addCommonHeaders();
		this.addRequestHeader("Content-Type", "application/json");
		this.addRequestHeader("Accept", "application/json");
	}
	
	@Override
	public void processResponse(final InputStream xmlStream) {

		try {
			String value = IOHelper.getStringFromInputStream(xmlStream);
			// The body is stored as the raw string; parsing is left to whoever reads the processed
			// object.
			this.setProcessedObject(value);
		} catch (Exception e) {
		}
	}
}
