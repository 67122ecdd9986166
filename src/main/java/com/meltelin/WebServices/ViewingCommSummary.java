package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;

import com.meltelin.Helper.IOHelper;
import com.meltelin.Helper.Utility;
import com.meltelin.WebHttp.HttpRequest;
import com.midenex.utils.ResourcesUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 
 * Class to call the communication feed service
 */
public class ViewingCommSummary extends HttpRequest {

	private String channelId;
	private String communicationId;

	/**
	 * Instantiates a new viewing communication summary.
	 *
	 * @param context the context of the activity making the calling
	 */
	public ViewingCommSummary(Context context) {
		super(context);
	}

	@Override
	public boolean equals(Object another) {

		if (!(another instanceof ViewingCommSummary))
			return false;

		// Both ids must match, each compared without regard to case, with null and empty treated
		// as the same value.
		return isChannelIdMatched(((ViewingCommSummary) another).channelId)
				&& isCommunicationIdMatched(((ViewingCommSummary) another).communicationId);
	}

	/**
	 * Checks if both ids are empty or whether the values match
	 *
	 * @param anotherId the channel id of another request to compare to
	 *
	 * @return true, if both channel ids are empty or the values match
	 */
	private boolean isChannelIdMatched(String anotherId) {
		// An empty and a null id count as equal here, so a request with no channel id matches
		// another with none.
		if ((Utility.isEmpty(this.channelId)
				&& Utility.isEmpty(anotherId))
				|| (this.channelId != null && this.channelId
						.equalsIgnoreCase(anotherId)))
			return true;
		return false;
	}

	/**
	 * Checks if both ids are empty or whether the values match
	 *
	 * @param anotherId the communication id of another request to compare to
	 *
	 * @return true, if both communication ids are empty or the values match
	 */
	private boolean isCommunicationIdMatched(String anotherId) {
		if ((Utility.isEmpty(this.communicationId)
				&& Utility.isEmpty(anotherId))
				|| (this.communicationId != null && this.communicationId
						.equalsIgnoreCase(anotherId)))
			return true;

		return false;
	}

	/**
	 * This method will build the url to call the service
	 * 
	 * @return Returns the built url
	 */
	@Override
	public Uri.Builder getRequestURL() {

		final StringBuilder url = new StringBuilder();
		url.append(ResourcesUtil.getBaseUrl());
		url.append("/service/communication/v1/channel/");
		// The ids are added to the path as they are, so an unset id produces the text "null" in
		// the url.
		url.append(this.channelId);
		url.append("/communication/");
		url.append(this.communicationId);
		url.append("/feed");

		return Uri.parse(url.toString()).buildUpon();
	}

	@Override
	public void buildHeaders() {
		this.addCommonHeaders();
		this.addRequestHeader("Content-Type", "Application/xml");
		this.addRequestHeader("Accept", "Application/xml");
	}

	/**
	 * Process xml returned from the communication feed api
	 * 
	 * @param xmlStream
	 *            The xml data built as a stream as it is received from the
	 *            server
	 */
	@Override
	public void processResponse(final InputStream xmlStream) {
		try {
			// A parser failure is swallowed, so the processed object stays unset when the response
			// cannot be read. The body is read here, while its connection is open; the parser is
			// read later, on the main thread.
			this.setProcessedObject(Utility.getXmlParser(new ByteArrayInputStream(IOHelper.getStringFromInputStream(xmlStream).getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
		}
	}

	/**
	 * The http request type  of the {@link ViewingCommSummary}.
	 * 
	 * @return Returns the value representing the type of http request
	 */
	@Override
	public String getHttpMethod() {
		return HttpRequest.HTTP_GET;
	}

	/**
	 * Sets the channelId to enable opening the required channel
	 * 
	 * @param channelId the id of the channel 
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Sets the communicationId to enable opening the required communication
	 * 
	 * @param communicationId the id of the communication
	 */
	public void setCommunicationId(String communicationId) {
		this.communicationId = communicationId;
	}

}
