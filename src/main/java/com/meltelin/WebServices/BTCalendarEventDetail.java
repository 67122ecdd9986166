/*
 * Fetches an ICS calendar document for one channel and one communication, with a GET whose path is
 * built from the base URL and the two ids set through the setters. processResponse copies the
 * whole body into memory as a UTF-8 byte stream, and getCalendarInputStream hands that stream out
 * later. If reading fails, the error is logged and the stream stays null.
 */
package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.meltelin.Helper.IOHelper;
import com.meltelin.WebHttp.HttpRequest;
import com.midenex.utils.ResourcesUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BTCalendarEventDetail extends HttpRequest
{

	private String channelId;
	private String communicationId;
	/**
	 * Null until a response has been read successfully; each successful read replaces it.
	 */
	private InputStream	calendarInputStream;
	public BTCalendarEventDetail(Context context)
	{
		super(context);
	}

	@Override
	public Uri.Builder getRequestURL()
	{
		String base = ResourcesUtil.getBaseUrl();
		// Example: channel "12" and communication "34" give base +
		// "/service/communication/v1/channel/12/communication/34/calendar/ics". A null id appears
		// in the path as "null".
		String urlStr = base+"/service/communication/v1/channel/"+this.channelId+"/communication/"+this.communicationId+"/calendar/ics";
		return Uri.parse(urlStr).buildUpon();
	}

	@Override
	public void buildHeaders()
	{
		this.addCommonHeaders();
		this.addRequestHeader("Content-Type", "text/calendar");
	}

	@Override
	public String getHttpMethod()
	{
		return HttpRequest.HTTP_GET;
	}

	@Override
	public void processResponse(InputStream inputSteam)
	{
		try
		{
			// The body is read here, while the connection that produced it is still open;
			// getCalendarInputStream is called later, on the main thread.
			this.calendarInputStream = new ByteArrayInputStream(IOHelper.getStringFromInputStream(inputSteam).getBytes(StandardCharsets.UTF_8));

		} catch (Exception e)
		{
			Log.e(this.getClass().getSimpleName(), "processResponse: " + e);
		}
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public void setCommunicationId(String communicationId)
	{
		this.communicationId = communicationId;
	}

	public InputStream getCalendarInputStream()
	{
		return calendarInputStream;
	}
}
