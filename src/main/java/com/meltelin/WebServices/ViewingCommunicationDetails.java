package com.meltelin.WebServices;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.meltelin.Helper.IOHelper;
import com.meltelin.Helper.Utility;
import com.meltelin.WebHttp.HttpRequest;
import com.midenex.utils.ResourcesUtil;

import java.io.InputStream;
import java.util.Locale;

/**
 * 
 * Class to call viewCommunication service
 */
public class ViewingCommunicationDetails extends HttpRequest {

	private long channelId;
	private long communicationId;
	private String embeddedUrl;
	private boolean downloadCommunication;
	private String systemLanguage;
	private String operatingSystem;
	private String resolution;
	private String platform;
	/**
	 * Defaults to "channel-feed"; setUtmCampaign ignores empty values, so this default is kept
	 * unless a non-empty campaign is given.
	 */
	private String utmCampaign = "channel-feed";
	private String utmContent;
	private String utmTerm;

	/**
	 * The nine %s fields are filled in order: embed url, track id, language, operating system,
	 * resolution, model, app version, channel id, communication id.
	 */
	private static final String EMBEDDED_BODY_FORMAT = "<request fromDotCom=\"false\">"
			+ "<embed>"
			+ "<url>%s</url>"
			+ "<track>%s</track>"
			+ "<clientTraceItems>"
			+ "<clientTraceItem>"
			+ "<key>systemLanguage</key>"
			+ "<value>%s</value>"
			+ "</clientTraceItem>"
			+ "<clientTraceItem>"
			+ "<key>operatingSystem</key>"
			+ "<value>%s</value>"
			+ "</clientTraceItem>"
			+ "<clientTraceItem>"
			+ "<key>screenResolution</key>"
			+ "<value>%s</value>"
			+ "</clientTraceItem>"
			+ "<clientTraceItem>"
			+ "<key>Model</key>"
			+ "<value>%s</value>"
			+ "</clientTraceItem>"
			+ "<clientTraceItem>"
			+ "<key>appVersion</key>"
			+ "<value>%s</value>"
			+ "</clientTraceItem>"
			+ "</clientTraceItems>" + "</embed>" + "<channel id=\"%s\">"
			+ "<communication id=\"%s\"/>" + "</channel>"
			+ "<realmToken></realmToken>" + "</request>";

	/**
	 * Instantiates a new viewing communication details.
	 * <p>Gets other missing information including operating system, resolution, platform</p>..
	 *
	 * @param context the context of the parent activity
	 */
	public ViewingCommunicationDetails(Context context) {
		super(context);
		// Device details are read here, at construction, so they are ready before getRequestBody
		// formats them; this needs a context that can supply the window service.
		getOsInformation();
	}

	@Override
	public boolean equals(Object another) {

		if (!(another instanceof ViewingCommunicationDetails))
			return false;

		// Only the channel and communication ids are compared; the embed url and utm values do not
		// affect equality.
		return channelId == ((ViewingCommunicationDetails) another).channelId
				&& communicationId == ((ViewingCommunicationDetails) another).communicationId;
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
		url.append("/service/channel/xml/viewcommunication");
		Uri.Builder params = Uri.parse(url.toString()).buildUpon();
		params.appendQueryParameter("utm_medium", "app");
		params.appendQueryParameter("utm_source", "meltelin-portal");
		params.appendQueryParameter("utm_campaign", utmCampaign);
		// utm_content and utm_term are added only for the search results campaign; for any other
		// campaign they are left out even when set.
		if (!Utility.isEmpty(utmCampaign)
				&& utmCampaign.equalsIgnoreCase("webcasts-search-results-feed")) {
			params.appendQueryParameter("utm_content", utmContent);
			params.appendQueryParameter("utm_term", utmTerm);
		}

		Log.d("UTM-PARAMERER", params.toString());

		return params;
	}

	@Override
	public void buildHeaders() {
		this.addCommonHeaders();
		this.addRequestHeader("Content-Type", "Application/xml");
		this.addRequestHeader("Accept", "Application/xml");
	}

	@Override
	public StringBuilder getRequestBody() {
		StringBuilder builtXml = new StringBuilder();
		// The app version here has to stay the same as the one inside getTrackId, because both are
		// written separately.
		builtXml.append(String.format(EMBEDDED_BODY_FORMAT, embeddedUrl, getTrackId(),
				systemLanguage, operatingSystem, resolution, platform,
				"2.17.0", String
						.valueOf(channelId), String.valueOf(communicationId)));

		return builtXml;
	}

	/**
	 * Process xml returned from viewCommunication api
	 * 
	 * @param xmlStream
	 *            The xml data built as a stream as it is received from the
	 *            server
	 */
	@Override
	public void processResponse(final InputStream xmlStream) {
		try {
			String value = IOHelper.getStringFromInputStream(xmlStream);
			this.setProcessedObject(value);
			Log.e("TAG", "processResponse: " + value);
		} catch (Exception e) {
		}
	}

	/**
	 * The http request type - In this case it is POST
	 * 
	 * @return Returns the value representing the type of http request
	 */
	@Override
	public String getHttpMethod() {
		return HTTP_POST;
	}

	/**
	 * Gets the channel id.
	 *
	 * @return the channel id
	 */
	public long getChannelId() {
		return channelId;
	}

	/**
	 * Sets the channel id of the channel to open.
	 *
	 * @param channelId the channel id
	 */
	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	/**
	 * Gets the communication id.
	 *
	 * @return the communication id
	 */
	public long getCommunicationId() {
		return communicationId;
	}

	/**
	 * Sets the communication id of the session to open on viewing.
	 *
	 * @param communicationId the new communication id
	 */
	public void setCommunicationId(long communicationId) {
		this.communicationId = communicationId;
	}

	/**
	 * Gets the embedded virtual url.
	 *
	 * @return the embedded virtual url
	 */
	public String getEmbeddedUrl() {
		return embeddedUrl;
	}

	/**
	 * Sets the url to the communication to be embedded
	 *
	 * @param embeddedUrl The url to add to the actual communication url
	 */
	public void setEmbeddedUrl(String embeddedUrl) {
		// Set the campaign, content and term before this method, because the utm values are read
		// now and fixed into the stored url.
		Uri.Builder params = Uri.parse(embeddedUrl).buildUpon();
		params.appendQueryParameter("utm_medium", "app");
		params.appendQueryParameter("utm_source", "meltelin-portal");
		params.appendQueryParameter("utm_campaign", utmCampaign);
		if (!Utility.isEmpty(utmCampaign)
				&& utmCampaign.equalsIgnoreCase("webcasts-search-results-feed")) {
			params.appendQueryParameter("utm_content", utmContent);
			params.appendQueryParameter("utm_term", utmTerm);
		}
		params.build();
		// escaped so the url can be placed inside the xml request body
		this.embeddedUrl = params.toString().replace("&", "&amp;");
	}

	/**
	 * Checks if the communication is to be downloaded.
	 *
	 * @return true, if the communication is to be downloaded
	 */
	public boolean isDownloadCommunication() {
		return downloadCommunication;
	}

	/**
	 * Sets whether the communication is to be downloaded.
	 *
	 * @param downloadCommunication the new download communication flag
	 */
	public void setDownloadCommunication(boolean downloadCommunication) {
		this.downloadCommunication = downloadCommunication;
	}

	/**
	 * Sets the u t m campaign.
	 *
	 * @param utmCampaign the new u t m campaign
	 */
	public void setUtmCampaign(String utmCampaign) {
		// Empty values are ignored, so a later empty call cannot clear a campaign that was set
		// earlier.
		if (!Utility.isEmpty(utmCampaign)) {
			this.utmCampaign = utmCampaign;
		}
	}

	/**
	 * Sets the u t m content.
	 *
	 * @param utmContent the new u t m content
	 */
	public void setUtmContent(String utmContent) {
		if (!Utility.isEmpty(utmContent)) {
			this.utmContent = utmContent;
		}
	}

	/**
	 * Sets the u t m term.
	 *
	 * @param utmTerm the new u t m term
	 */
	public void setUtmTerm(String utmTerm) {
		if (!Utility.isEmpty(utmTerm)) {
			this.utmTerm = utmTerm;
		}
	}

	/**
	 * Collects the system language, operating system, screen resolution and device model.
	 */
	public void getOsInformation() {
		Locale c = Locale.getDefault();
		this.systemLanguage = c.getDisplayLanguage();
		this.operatingSystem = "Android " + Build.VERSION.RELEASE;
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Height comes first, so a 1080-wide, 1920-tall screen is reported as "1920x1080"; the
		// order follows the current orientation.
		this.resolution = height + "x" + width;
		this.platform = Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Gets the track id.
	 *
	 * @return the track id
	 */
	public String getTrackId() {
		return "android_app_2.17.0_202";
	}
}
