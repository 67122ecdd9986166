/*
 * Prepares a communication for playback or download by sending queued high-priority HTTP requests
 * and reporting each outcome to one CommunicationState listener. playCommuncation stores the
 * communication and download flag, then queues a details request. onRequestSuccess parses the XML
 * reply, and processViewCommunication routes it by cast code, status and format: it notifies the
 * listener, queues an audience request for live video, or writes download rows to the database. A
 * summary request takes a separate path that passes only the first feed on. The most recently
 * parsed details reply is kept so the later audience reply can be paired with it, and retry
 * dialogs replay the stored communication and flag.
 */
package com.meltelin.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.meltelin.App;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.WebHttp.HttpRequest;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.IHttpRequestStatusReceiver;
import com.meltelin.WebHttp.ISingleton;
import com.meltelin.WebServices.AudienceService;
import com.meltelin.WebServices.ViewingCommSummary;
import com.meltelin.WebServices.ViewingCommunicationDetails;
import com.meltelin.custom.dialogs.DialogManager.MediaNotSupportedDialog;
import com.meltelin.db.impl.DownloadsTableRequests.AddDownloads;
import com.meltelin.db.impl.DownloadsTableRequests.DownloadType;
import com.meltelin.db.impl.SlidesTableRequests.AddSlides;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.db.model.BTCommunication.CommunicationStatus;
import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Cast.DownloadState;
import com.meltelin.db.model.Slide;
import com.meltelin.http.model.AudienceResponse;
import com.meltelin.http.model.Feed;
import com.meltelin.http.model.Feed.FeedFormat;
import com.meltelin.http.model.FeedResponse;
import com.meltelin.http.model.Source;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.http.model.ViewCommunicationResponse.CastCode;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProcessBTCommunication implements IHttpRequestStatusReceiver, ISingleton
{
	private static final String CLASS_NAME = "ProcessBTCommunication";
	/**
	 * Set by playCommuncation and read later by the status check and by the retry dialogs, so "Try
	 * again" always replays the most recent call.
	 */
	private BTCommunication mCommunication;
	private boolean mShouldDownload;
	private Activity context;
	private CommunicationState listener;
	/**
	 * Holds whichever details reply was parsed last; the AudienceService reply arrives in a later
	 * callback and is handed to the listener together with this value.
	 */
	ViewCommunicationResponse viewCommunicationResponse;

	public ProcessBTCommunication(Activity context)
	{
		this.context = context;
	}
	/**
	 * The string is turned into bytes with the platform default charset before parsing.
	 */
	public static XmlPullParser getXmlParser(String response)
	{
		return getXmlParser(new ByteArrayInputStream(response.getBytes()));
	}

	/**
	 * Returns a parser already advanced to the first start tag, or null after reporting an IO or
	 * XML error, so callers must handle a null parser.
	 */
	public static XmlPullParser getXmlParser(InputStream response)
	{
		XmlPullParser parser = null;
		try
		{
			parser = Xml.newPullParser();
			// With namespace processing off, tags are matched by their raw names, prefix included.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(response, null);
			parser.nextTag();
		}
		catch (IOException exception)
		{
			parser = null;
			exception.printStackTrace();
			DiagnosisManager.ReportError("ProcessBTCommunication"+"parsing error", exception, App.getContext());
		}
		catch (XmlPullParserException exception)
		{
			parser = null;
			exception.printStackTrace();
			DiagnosisManager.ReportError("ProcessBTCommunication"+"parsing error", exception, App.getContext());
		} 
		finally
		{
			try
			{
				response.close();
			} catch (IOException exception)
			{
				exception.printStackTrace();
				DiagnosisManager.ReportError("ProcessBTCommunication"+"parsing error", exception, App.getContext());
			}
		}
		return parser;
	}

	public CommunicationState getListener()
	{
		return listener;
	}

	public void setListener(CommunicationState listener)
	{
		this.listener = listener;
	}

	private void notifyCommunicationProcessed(ViewCommunicationResponse response, CastCode code, AudienceResponse audienceResponse)
	{
		if (listener != null)
		{
			listener.onCommunicationProcessed(response, code, audienceResponse);
		}
	}

	private void notifyCommunicationSummaryProcessed(Feed feed)
	{
		if (listener != null)
		{
			listener.onCommunicationSummary(feed);
		}
	}
	private void notifyCommunicationDownload(ViewCommunicationResponse response)
	{
		if (listener != null)
		{
			listener.onCommunicationDownload(response);
		}
	}
	/**
	 * Errors raised by this class itself are reported with code 200, which separates them from
	 * real HTTP failures that onRequestFailure passes on with the server's code.
	 */
	private void notifyError(String messageInFormatBTServerErrorCode, Exception e)
	{
		if (listener != null)
		{
			listener.onError(200, messageInFormatBTServerErrorCode, e);
		}
	}

	private void notifyError(int responseCode, String messageInFormat, Exception e)
	{
		if (listener != null)
		{
			listener.onError(responseCode, messageInFormat, e);
		}
	}

	/**
	 * The reply arrives asynchronously through onRequestSuccess or onRequestFailure. A null or
	 * non-numeric channel or communication ID makes Long.parseLong throw; that is caught below and
	 * reported with code 200, and no request is queued.
	 */
	public void playCommuncation(BTCommunication communication, boolean downloadCommunication)
	{
		try
		{
			mCommunication = communication;
			mShouldDownload = downloadCommunication;
			ViewingCommunicationDetails details = new ViewingCommunicationDetails(context);
			details.setUtmCampaign(communication.getUtmCampaign());
			details.setUtmTerm(communication.getUtmTerm());
			details.setUtmContent(communication.getUtmContent());
			details.setChannelId(Long.parseLong(communication.getChannelID()));
			details.setCommunicationId(Long.parseLong(communication.getCommID()));
			details.setEmbeddedUrl(communication.getChannelWebcastUrl());
			details.setDownloadCommunication(downloadCommunication);
			details.setHttpRequestStatusReceiver(this);
			HttpRequestQueue.getInstance().addHttpRequest(details, HttpRequest.Priority.HIGH);
		}
		catch (Exception exception)
		{
			DiagnosisManager.ReportError("Error occurred while calling ViewingCommunicationsDetailsAPI", exception, App.getContext());
			notifyError("Error occurred while calling ViewingCommunicationsDetailsAPI", exception);
		}
	}

	/**
	 * The order of checks sets precedence: the three cast codes win over status, and upcoming or
	 * processing communications go to the listener before the download flag is looked at. For
	 * example, an upcoming communication requested for download produces onCommunicationProcessed
	 * with a null code, and nothing is written.
	 */
	private void processViewCommunication(ViewCommunicationResponse communicationResponse, boolean downloadCommunication, String response)
	{
		Log.e("TAG", "processViewCommunication:1 " + communicationResponse.getCommunication());
		Log.e("TAG", "processViewCommunication:2 " + downloadCommunication);
		Log.e("TAG", "processViewCommunication:3 " + response);
		if (communicationResponse.getCode().equals(CastCode.SurveysToComplete))
		{
			notifyCommunicationProcessed(communicationResponse, CastCode.SurveysToComplete, null);
		}
		else if (communicationResponse.getCode().equals(CastCode.RegistrationIncomplete))
		{
			notifyCommunicationProcessed(communicationResponse, CastCode.RegistrationIncomplete, null);
		}

		else if (communicationResponse.getCode().equals(CastCode.MediaZoneCommunication))
		{
			// The media-zone case shows a dialog and also reports an error, so the listener never
			// gets a processed callback for it.
			MediaNotSupportedDialog.show(context);
			notifyError(context.getString(R.string.this_vide_can_t_be_playes), null);
		}
		else if (mCommunication.getStatusCode() == CommunicationStatus.upcoming || mCommunication.getStatusCode() == CommunicationStatus.processing)
		{
			notifyCommunicationProcessed(communicationResponse, null, null);
		}
		else
		{
			if (downloadCommunication)
			{
				if (communicationResponse.getCode().equals(CastCode.WebcamTalkCommunication))
				{
					// For a webcam-talk communication only a message is shown; the listener
					// receives no callback.
					Utility.showMessage(context, "Currently download is not supported for this webinar");
				}
				else
				{
					addDownloadCommunicationToDB(communicationResponse, response);
					notifyCommunicationDownload(communicationResponse);
				}
			}
			else
			{

				// The audio and video checks are separate ifs, so a format that is neither
				// produces no callback at all.
				if (communicationResponse.getCommunication().getFormat().equals(FeedFormat.audio))
				{
					notifyCommunicationProcessed(communicationResponse, null, null);
				}

				if (communicationResponse.getCommunication().getFormat().equals(FeedFormat.video))
				{
					// Only live video with a URL goes through the audience request, and the
					// listener is notified later from onRequestSuccess. Any other video is
					// notified right away with no audience data.
					if (communicationResponse.getLiveState() != null && communicationResponse.getLiveState().getUrl() != null)
					{
						AudienceService service = new AudienceService(context);
						service.setRequestUrl(communicationResponse.getLiveState().getUrl());
						service.setHttpRequestStatusReceiver(this);
						HttpRequestQueue.getInstance().addHttpRequest(service, HttpRequest.Priority.HIGH);
					}
					else
					{
						notifyCommunicationProcessed(communicationResponse, null, null);
					}
				}
			}
		}
	}

	/**
	 * Writes database rows only. Malformed media strings throw, and the exception reaches the
	 * catch in onRequestSuccess, which reports it and notifies the listener.
	 */
	private void addDownloadCommunicationToDB(ViewCommunicationResponse communicationResponse, String response)
	{
		Source highResource = null;
		List<Source> sources = communicationResponse.getRecordedState().getSources();
		for (Source source : sources)
		{
			// A source qualifies if its type is video/mp4, its src starts with http, or its src
			// ends with mp4.
			if (source.getType().equals("video/mp4") || source.getSrc().startsWith("http") || source.getSrc().startsWith("https") || source.getSrc().endsWith("mp4"))
			{
				// The media text is stripped of parentheses and the number after the colon is
				// read: "(key: 720)" becomes "key: 720", then "720". Text with no colon or a
				// non-number throws.
				String media = source.getMedia().replace("(", "").replace(")", "");
				String[] keyValPair = media.split(":");
				int resolution = Integer.valueOf(keyValPair[1].trim());

				// The first pick must have an http src. After that, any qualifying source with a
				// strictly higher resolution replaces it, and ties keep the earlier one. For
				// sources at 360, 720 and 720, the first 720 is chosen.
				if ((highResource == null && source.getSrc().startsWith("http")) || (highResource != null && Integer.valueOf(highResource.getMedia().replace("(", "").replace(")", "").split(":")[1].trim()) < resolution))
				{
					highResource = source;
				}
			}
		}
		if (highResource != null)
		{
			// The folder is unique per channel and communication ID and is cleared before the row
			// is added, so files from an earlier download of the same communication are removed.
			String folderPath = context.getFilesDir() + "/web_video/" + communicationResponse.getChannel().getId() + "_" + communicationResponse.getCommunication().getId() + "/";
			File dir = new File(folderPath);
			deleteDirectory(dir);
			String path = folderPath + "v";
			Cast cast = new Cast();
			cast.setDownloaded(DownloadState.notDownloading);
			cast.setResponse(response);
			cast.setType(DownloadType.video);
			cast.setTime(System.currentTimeMillis());
			cast.setDestination(path);
			cast.setUrl(highResource.getSrc());
			cast.setChannelID(communicationResponse.getChannel().getId());
			cast.setCommunicationID(communicationResponse.getCommunication().getId());
			DBUtilExecuter.executeDBRequest(new AddDownloads(cast));
		}
		else if (communicationResponse.getCommunication().getFormat().equals(FeedFormat.audio))
		{
			String folderPath = context.getFilesDir() + "/web_audio/" + communicationResponse.getChannel().getId() + "_" + communicationResponse.getCommunication().getId() + "/";
			File dir = new File(folderPath);
			deleteDirectory(dir);
			String path = folderPath + "a";
			Cast cast = new Cast();
			cast.setDownloaded(DownloadState.notDownloading);
			cast.setResponse(response);
			cast.setType(DownloadType.audio);
			cast.setTime(System.currentTimeMillis());
			cast.setDestination(path);
			cast.setUrl(communicationResponse.getRecordedState().getMedia().getUrl());
			cast.setChannelID(communicationResponse.getChannel().getId());
			cast.setCommunicationID(communicationResponse.getCommunication().getId());
			// The row ID returned by the insert links each slide row to this cast.
			Long rowID = (Long) (DBUtilExecuter.executeDBRequest(new AddDownloads(cast)));
			List<Slide> slides = new ArrayList<>();
			List<com.meltelin.http.model.Slide> templateSlides = communicationResponse.getRecordedState().getSlides();
			
			for (com.meltelin.http.model.Slide slide : templateSlides)
			{
				// Each slide gets its own file, "s_" plus the slide ID, in the same folder as the
				// audio.
				String destination = folderPath + "s_" + slide.getId();
				Slide s = new Slide();
				s.setCastID(rowID);
				s.setDownloaded(DownloadState.notDownloading);
				s.setDestination(destination);
				s.setUrl(slide.getUrl());
				slides.add(s);
			}
			DBUtilExecuter.executeDBRequest(new AddSlides(slides));
		}
		else
		{
			// The caller still calls notifyCommunicationDownload after this toast, so the listener
			// hears of a download even though no row was written.
			ToastUtil.show("Video can not be downloaded", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Reads the last path segment as an int: ".../audience/42" gives 42. String.split drops
	 * trailing empty tokens, so ".../42/" also gives 42. A non-numeric segment throws
	 * NumberFormatException.
	 */
	public int getAudienceIdFromUrl(String audienceUrl)
	{
		final String[] audienceTokens = audienceUrl.split("/");
		return Integer.valueOf(audienceTokens[audienceTokens.length - 1]);
	}

	/**
	 * Three separate type checks. The first two each have their own try, so a failure is reported
	 * with a message naming the API concerned; the summary branch has no catch of its own.
	 */
	@Override
	public void onRequestSuccess(final HttpRequest request)
	{
		try
		{
			if (request instanceof ViewingCommunicationDetails)
			{
				final ViewingCommunicationDetails communicationDetailsRequest = (ViewingCommunicationDetails) request;
				
				
				// For the details request, the processed object is the raw XML string, which is
				// also stored in the download row as is.
				viewCommunicationResponse = ViewCommunicationResponse.fromXMLObject(ProcessBTCommunication.getXmlParser((String) request.getProcessedObject()));
				Log.d("TAG", "onRequestSuccess: "+viewCommunicationResponse);
				if (viewCommunicationResponse != null)
				{
					processViewCommunication(viewCommunicationResponse, communicationDetailsRequest.isDownloadCommunication(), (String) request.getProcessedObject());
				}
				else
				{
					// When parsing gives no response, only a retry dialog is shown and the
					// listener receives no callback.
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							playCommuncation(mCommunication, mShouldDownload);
						}
					};
					String title = "MelteLin";
					String message = "Error occurred while getting feeds from MelteLin. Please Try Again.";
					Utility.showDialogWithOptions(context, title, message, "Ok", "Try again", null, listener);
				}
			}
		}
		catch (Exception exception)
		{
			DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName()+"::"+"onRequestSuccess:: ViewingCommunicationDetails API failed:: Exception occurred while getting communication details from MelteLin", exception,"Unable to process your request. Something went wrong.", context);
			notifyError("Something Went wrong.Please Retry.", exception);
		}

		try
		{
			if (request instanceof AudienceService)
			{
				DiagnosisManager.ReportError(String.format("AudienceService - ContentType : %s", request.getResponseContentType()), null, context);
				// A content type containing "json" selects JSON parsing; otherwise the other
				// format is used.
				AudienceResponse audienceResponse = AudienceResponse.fromObject(((AudienceService) request).getProcessedObject(), request.getResponseContentType().contains("json"));
				if (audienceResponse != null)
				{
					notifyCommunicationProcessed(viewCommunicationResponse, null, audienceResponse);
				}
				else
				{
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							playCommuncation(mCommunication, mShouldDownload);
						}
					};
					String title = "MelteLin";
					String message = "Error occurred while getting feeds from MelteLin. Please Try Again.";
					Utility.showDialogWithOptions(context, title, message, "Ok", "Try again", null, listener);
				}
			}
		}
		catch (Exception exception)
		{
			DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName()+"onRequestSuccess:: AudienceService API failed:: Exception occurred while getting communication details from MelteLin", exception, context);
			notifyError("Something Went wrong.Please Retry.", exception);
		}

		if (request instanceof ViewingCommSummary)
		{
			// Unlike the details request, the summary request's processed object is already an
			// XmlPullParser.
			FeedResponse feedResponse = FeedResponse.fromXMLObject((XmlPullParser) request.getProcessedObject());
			if (feedResponse != null && !feedResponse.getFeeds().isEmpty())
			{
				// Only the first feed is passed on; an empty feed list is reported as an error.
				notifyCommunicationSummaryProcessed(feedResponse.getFeeds().get(0));
			}
			else
			{
				notifyError("Error occurred while getting communication summary", null);
			}
		}
	}

	@Override
	public void onRequestFailure(final HttpRequest request, int errorCode, String errorMessage)
	{
		// The HTTP code is passed both as the code and as a prefix, so 404 with "Not Found"
		// becomes "404:Not Found".
		notifyError(errorCode, errorCode + ":" + errorMessage, null);

	}

	/**
	 * The IDs are passed as strings, so unlike playCommuncation nothing is parsed here. The result
	 * arrives through the ViewingCommSummary branch of onRequestSuccess.
	 */
	public void getCommunicationSummary(BTCommunication communication)
	{
		ViewingCommSummary summary = new ViewingCommSummary(context);
		summary.setChannelId(communication.getChannelID());
		summary.setCommunicationId(communication.getCommID());
		summary.setHttpRequestStatusReceiver(this);
		HttpRequestQueue.getInstance().addHttpRequest(summary, HttpRequest.Priority.HIGH);
	}

	@Override
	public void onRequestPreExecute(HttpRequest httpRequest)
	{
		return;
	}

	@Override
	public void onRequestProgressUpdate(HttpRequest httpRequest, int iProgress)
	{
		return;
	}

	@Override
	public void onRequestPostExecute(HttpRequest httpRequest)
	{
		return;
	}

	public interface CommunicationState
	{
		public void onCommunicationProcessed(ViewCommunicationResponse communicationResponse, CastCode code, AudienceResponse audienceResponse);

		public void onCommunicationSummary(Feed feed);

		public void onCommunicationDownload(ViewCommunicationResponse response);

		public void onError(int responseCode, String formattedMessage, Exception exception);
	}
	
	/**
	 * Deletes children depth-first, ignores each child's result, and returns the result of
	 * deleting the path itself. That is false when the path does not exist, and true without
	 * deleting anything when listFiles returns null.
	 */
	public boolean deleteDirectory(File path)
	{
		if (path.exists())
		{
			File[] files = path.listFiles();
			if (files == null)
			{
				return true;
			}
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					deleteDirectory(files[i]);
				}
				else
				{
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}


}
