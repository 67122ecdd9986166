/*
 * Requests one page of viewing history for a given webcast status and parses the body into a
 * JSONObject stored with setProcessedObject. Any read or parse error is swallowed, which leaves
 * nothing stored. The sort order follows from the status: ascending for "upcoming" in any letter
 * case, descending otherwise. equals treats two requests as the same when the page number, page
 * size and status all match.
 */
package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.meltelin.Helper.IOHelper;
import com.meltelin.Helper.Utility;
import com.meltelin.WebHttp.HttpRequest;
import com.midenex.utils.ResourcesUtil;

import java.io.InputStream;

import org.json.JSONObject;

public class BTKnowledgeFeedService extends HttpRequest
{

	private String webcastStatus;
	private int pageSize;
	private int pageNumber;

	public BTKnowledgeFeedService(Context context)
	{
		super(context);
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof BTKnowledgeFeedService))
		{
			return false;
		}
		boolean isEqual = false;
		BTKnowledgeFeedService service = (BTKnowledgeFeedService) other;
		if (isCastStatusMatched(service.webcastStatus) && (this.pageNumber == service.pageNumber) && (this.pageSize == service.pageSize))
		{
			isEqual = true;
		}
		return isEqual;
	}

	private boolean isCastStatusMatched(String otherCastStatus)
	{
		boolean isMatched = false;
		// Statuses match when Utility.isEmpty holds for both, or when this status is non-null and
		// equals the other ignoring case; e.g. "Upcoming" and "upcoming" match.
		if (Utility.isEmpty(webcastStatus) && Utility.isEmpty(otherCastStatus) ||
				((webcastStatus != null) && webcastStatus.equalsIgnoreCase(otherCastStatus)))
		{
			isMatched = true;
		}
		return isMatched;
	}

	@Override
	public Uri.Builder getRequestURL()
	{
		String path = ResourcesUtil.getBaseUrl() + "/service/monet/report/viewingHistory";	
		Uri aUri = Uri.parse(path);
		Uri.Builder builder = aUri.buildUpon();
		// Page values are sent as decimal strings, e.g. page 2 with pageSize 20 gives page=2 and
		// pageSize=20.
		builder.appendQueryParameter("page", "" + this.pageNumber);
		builder.appendQueryParameter("pageSize", "" + this.pageSize);
		builder.appendQueryParameter("webcastStatus", this.webcastStatus);

		// Example: "UPCOMING" yields sortOrder=asc, while "recorded" or an empty status yields
		// desc.
		if (!Utility.isEmpty(webcastStatus) && webcastStatus.equalsIgnoreCase("upcoming"))
		{
			builder.appendQueryParameter("sortOrder", "asc");
		}
		else
		{
			builder.appendQueryParameter("sortOrder", "desc");
		}

		return builder;
	}

	@Override
	public String getHttpMethod()
	{
		return HTTP_GET;
	}

	@Override
	public void buildHeaders()
	{
		this.addCommonHeaders();
		this.addRequestHeader("Content-Type", "Application/json");
		this.addRequestHeader("Accept", "Application/json");
	}

	@Override
	public void processResponse(InputStream inputSteam)
	{
		try
		{
			// The body is parsed as JSON directly, with no check on the response content type.
			String response = IOHelper.getStringFromInputStream(inputSteam);
			JSONObject jsonObject = new JSONObject(response);
			this.setProcessedObject(jsonObject);

		} catch (Exception e)
		{
		}
	}

	public void setWebcastStatus(String webcastStatus)
	{
		this.webcastStatus = webcastStatus;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public void setPageNumber(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public String getWebcastStatus()
	{
		return webcastStatus;
	}

}
