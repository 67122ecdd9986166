/*
 * Builds and handles the popup menus for a channel and for a webinar communication. The
 * getValidMenuOptions overloads decide which items are visible from the login state, the
 * communication's status and rows in the local favorite and download tables. The
 * actionOnMenuItemSelected overloads carry out the chosen item, writing favorites and deletions
 * straight to the database through DBUtilExecuter. Downloads and calendar summaries go through
 * ProcessBTCommunication, which reports back to a new PopupMenuManager instance through the
 * CommunicationState callbacks. Those callbacks read the static activity and communication fields,
 * so the communication must first pass through getValidMenuOptions, and the activity through a
 * download, calendar or save-seat action, before a result arrives. The fields are shared by all
 * menus, so the latest call overwrites them.
 */
package com.meltelin.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Activities.BTWebViewActivity;
import com.meltelin.Activities.LoginScreen;
import com.meltelin.Activities.SurveyActivity;
import com.meltelin.R;
import com.meltelin.custom.dialogs.TwoButtonDialog;
import com.meltelin.custom.dialogs.TwoButtonDialogListener;
import com.meltelin.db.impl.BTChannelDBRequest;
import com.meltelin.db.impl.BTCommunicationDBRequest;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.impl.SlidesTableRequests;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.db.model.Cast;
import com.meltelin.db.model.Slide;
import com.meltelin.http.model.AudienceResponse;
import com.meltelin.http.model.Channel;
import com.meltelin.http.model.Feed;
import com.meltelin.http.model.ViewCommunicationResponse;
import com.meltelin.service.ProcessBTCommunication;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.CalendarUtil;
import com.midenex.utils.IOUtil;
import com.midenex.utils.SharedPreferencesUtil;

import java.util.Date;
import java.util.List;

/**
 * Instances carry no state of their own; they exist only to receive ProcessBTCommunication
 * results, and every callback works from the static fields below.
 */
public class PopupMenuManager implements ProcessBTCommunication.CommunicationState
{
	/**
	 * Prefix for the location string handed to DiagnosisManager when an action fails.
	 */
	private static final String CLASS_NAME = "PopupManager.java";
	/**
	 * The communication last passed to getValidMenuOptions; loadSurveyScreen later takes its
	 * channel and communication ids from here.
	 */
	private static BTCommunication communication;
	/**
	 * Set by the download, calendar and save-seat actions; the callbacks show toasts, dialogs and
	 * screens on this activity.
	 */
	private static Activity activity;
	// The request holds its receiver only weakly, so the running download request's receiver is kept here.
	private static ProcessBTCommunication processCommunication;
	// Likewise the receiver of the add-to-calendar summary request.
	private static ProcessBTCommunication summaryCommunication;

	/*
	 * Based upon the channel's favorite state show the add or the remove favorite
	 * menu item
	 */
	public static void getValidMenuOptions(PopupMenu popup, Channel channel)
	{
		// A channel counts as a favorite only when it has a row in the local channel table, and
		// exactly one of the add and remove items stays visible.
		if (isChannelFavorite(channel))
		{
			popup.getMenu().findItem(R.id.menu_item_add_to_favorite).setVisible(false);
			popup.getMenu().findItem(R.id.menu_item_remove_from_favorite).setVisible(true);
			
		}
		else
		{
			popup.getMenu().findItem(R.id.menu_item_add_to_favorite).setVisible(true);
			popup.getMenu().findItem(R.id.menu_item_remove_from_favorite).setVisible(false);
		}
	}
	
	private static boolean isChannelFavorite(Channel channel)
	{
		// The lookup is by channel id, and a null result means the channel is not stored.
		BTChannelDBRequest.GetChannelByID getChannel = new BTChannelDBRequest.GetChannelByID(channel.getId());
		Channel ch = (Channel) DBUtilExecuter
				.executeDBRequest(getChannel);
		
		return (ch != null);
	}
	
	public static void actionOnMenuItemSelected(MenuItem item, Channel channel,Activity activity)
	{
		// Item ids with no matching case do nothing, and none of these actions checks the login
		// state.
		switch (item.getItemId())
		{
		case R.id.menu_item_share:
			Utility.shareChannel(channel.getTitle(), String.valueOf(channel.getId()),activity);
			break;
			
		case R.id.menu_item_add_to_favorite:
			// Favoriting a channel only writes to or deletes from the local channel table, so the
			// next menu built for this channel shows the opposite item.
			DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.AddChannelInfo(channel));
			Toast.makeText(activity, "Channel added to favorites.", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.menu_item_remove_from_favorite:
			DBUtilExecuter.executeDBRequest(new BTChannelDBRequest.RemoveChannelWithID(channel.getId()));
			Toast.makeText(activity, "Channel removed from favorites.", Toast.LENGTH_SHORT).show();
			break;			
		}
	}
	
	
	/*
	 * Based upon login state, communication status and the download and favorite
	 * state enable/disable child menu items
	 */
	public static void getValidMenuOptions(PopupMenu popup, BTCommunication btCommunication,boolean isRefreshNeeded)
	{
		// Kept so a later survey callback can read this communication's ids.
		communication = btCommunication;
		// When logged out, download and add-favorite are forced visible, and choosing either only
		// leads to the login prompt. Every other item keeps the visibility set in the menu
		// resource.
		if (SharedPreferencesUtil.getUserToken() == null)
		{
			popup.getMenu().findItem(R.id.menu_item_download).setVisible(true);
			popup.getMenu().findItem(R.id.menu_item_add_to_favorite).setVisible(true);
		}
		else
		{
			// Upcoming matches on either the status code or the status string. Both download items
			// are then hidden while add-to-calendar keeps its resource visibility.
			if (communication.getStatusCode() == BTCommunication.CommunicationStatus.upcoming
					|| communication.getStatus().equals("upcoming"))
			{
				popup.getMenu().findItem(R.id.menu_item_download).setVisible(false);
				popup.getMenu().findItem(R.id.menu_item_detele_download).setVisible(false);
			}
			else
			{
				// Live or past communications cannot be put in a calendar.
				popup.getMenu()
						.findItem(R.id.menu_item_add_to_calender)
						.setVisible(false);
				
				// The database lookup runs only when the in-memory flag is false, and as a side
				// effect it sets that flag when a download row exists.
				if (communication.isDownloaded()|| checkDBForDownloadEntry(communication) != null)
				{
					// The delete item is made visible only when the caller asks for it; otherwise
					// it keeps whatever visibility it already had.
					if(isRefreshNeeded)
					{
						popup.getMenu().findItem(R.id.menu_item_detele_download).setVisible(true);
					}
					
					popup.getMenu().findItem(R.id.menu_item_download).setVisible(false);
				}
				else
				{
					// A live communication that has not been downloaded shows neither download
					// item. Only a non-live, non-upcoming one can be queued for download.
					if (communication.getStatus().equals("live")
							|| BTCommunication.CommunicationStatus.live == communication.getStatusCode())
					{
						popup.getMenu().findItem(R.id.menu_item_detele_download).setVisible(false);
						popup.getMenu().findItem(R.id.menu_item_download).setVisible(false);
					}
					else
					{
						popup.getMenu().findItem(R.id.menu_item_detele_download).setVisible(false);
						popup.getMenu().findItem(R.id.menu_item_download).setVisible(true);
					}
				}
			}
			// Runs for every logged-in menu, whatever the status. The lookup also sets the
			// favorited flag when a stored row is found.
			if (checkDBForFavoriteEntry(communication) != null)
			{
				popup.getMenu().findItem(R.id.menu_item_remove_from_favorite).setVisible(true);
				popup.getMenu().findItem(R.id.menu_item_add_to_favorite).setVisible(false);
			}
			else
			{
				popup.getMenu().findItem(R.id.menu_item_remove_from_favorite).setVisible(false);
				popup.getMenu().findItem(R.id.menu_item_add_to_favorite).setVisible(true);
			}
		}
	}
	
	private static Cast checkDBForDownloadEntry(BTCommunication communication)
	{
		// The id is stored as a string, so a non-numeric value throws NumberFormatException back
		// to the caller that builds the menu.
		DownloadsTableRequests.GetDownloadByCommunicationID getCast = new DownloadsTableRequests.GetDownloadByCommunicationID(Integer.parseInt(communication.getCommID()));
		Cast cast = (Cast)DBUtilExecuter.executeDBRequest(getCast);
		
		if(cast != null)
		{
			// The flag is only ever raised here and never cleared, so a stale true is kept even if
			// the row is missing.
			communication.setDownloaded(true);
		}
		
		return cast;
	}
	
	private static BTCommunication checkDBForFavoriteEntry(BTCommunication communication)
	{
		// Looks up by the same parsed id; a non-null row means the webinar is a favorite.
		BTCommunicationDBRequest.GetCommunicationsByCommunicationID getCommunication = new BTCommunicationDBRequest.GetCommunicationsByCommunicationID(Integer.parseInt(communication.getCommID()));
		BTCommunication storedCommunication = (BTCommunication)DBUtilExecuter.executeDBRequest(getCommunication);
		
		if(storedCommunication != null)
		{
			communication.setFavorited(true);
		}
		
		return storedCommunication;
	}

	public static void actionOnMenuItemSelected(MenuItem item, BTCommunication communication, Activity activity)
	{
		try
		{
			// Without a user token every item, including share, shows the login prompt instead of
			// acting.
			if(SharedPreferencesUtil.getUserToken()!=null)
			{
				switch (item.getItemId())
				{
					// The details screen asks for the summary itself; other hosts ask through
					// this class, and either way the summary opens the calendar.
					case R.id.menu_item_add_to_calender:
						if (activity instanceof BTFeedDetailsActivity)
						{
							((BTFeedDetailsActivity)activity).addToCalenderEvent(communication);
						}
						else
						{
							addToCalendar(communication, activity);
						}
						
						break;
						
					case R.id.menu_item_add_to_favorite:
						addCommunicationToFavorite(communication, activity);
						
						break;
						
					case R.id.menu_item_detele_download:
						removeCommunicationFromDownloads(communication, activity);
						
						break;
						
					case R.id.menu_item_download:
						addCommunicationToDownloads(communication, activity);
						
						break;
						
					case R.id.menu_item_remove_from_favorite:
						removeCommunicationFromFavorite(communication, activity);
						
						break;
						
					case R.id.menu_item_retry:
						retryDownload(communication, activity);
						
						break;
	
					case R.id.menu_item_save_seat:
						saveSeat(communication, activity);
	
						break;
	
					case R.id.menu_item_share:
						Utility.shareWebinar(communication, activity);
						break;
				}
			}
			else
			{
				redirectToLogin(activity);
			}
		}
		catch (Exception e)
		{
			// Any exception from the handlers below is reported with a prompt. Some handlers catch
			// their own exceptions first, so they never reach this block.
			DiagnosisManager.ReportErrorWithPrompt(CLASS_NAME + "::onMenuItemActionSelected", e,
					"Unable to perform action. Something went wrong.", activity);
		}
	}
	
	private static void redirectToLogin(final Activity context)
	{
		// Only the positive button has a listener, which opens the login screen; Cancel simply
		// closes the dialog.
		Utility.showDialogWithOptions(context,"MelteLin",context.getString(R.string.default_login_suggested_msg),"Log in", "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				LoginScreen.load(context);
			}
		}, null);
	}
	
	private static void retryDownload(BTCommunication communication, Activity activity)
	{
		try
		{
			// The download row is set back to notDownloading first, then DownloadManager is asked
			// to retry the same download id.
			DownloadsTableRequests.UpdateDownloadsDownloaded updateDownloads = 
					new DownloadsTableRequests.UpdateDownloadsDownloaded(communication.getDownloadID() , Cast.DownloadState.notDownloading);
			DBUtilExecuter.executeDBRequest(updateDownloads);			
			DownloadManager.getInstance().retryCast(communication.getDownloadID());
		}
		catch (Exception e)
		{
			DiagnosisManager.ReportErrorWithPrompt(CLASS_NAME + "::onRetryDownloadOptionSelect", e,
					"Unable to retry download. Something went wrong.", activity);
		}
	}

	private static void addCommunicationToDownloads(BTCommunication communication, Activity activity)
	{
		try
		{
			// Remembered so onCommunicationDownload can show its toast on this activity.
			PopupMenuManager.activity = activity;

			if (Utility.isNetworkAvailable(activity))
			{
				processCommunication = new ProcessBTCommunication(activity);
				
				// A null Wi-Fi entry or a disconnected one counts as no Wi-Fi. For example, with
				// the Wi-Fi-only setting on and the phone on mobile data, only the notice dialog
				// appears and no request is sent.
				NetworkInfo wifi = ((ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (SharedPreferencesUtil.getDownloadViaWiFi() && !(wifi != null && wifi.isConnected()))
				{
					Utility.showDialogWithOptions(activity, "MelteLin", "Wi-Fi protection is on. You can turn it off"
							+ " from MelteLin settings.", "Ok", null, null, null);
				}
				else
				{
					// The result comes back to a fresh instance, which relies on the static
					// activity set above.
					processCommunication.setListener(new PopupMenuManager());
					processCommunication.playCommuncation(communication, true);
				}
			}
			else
			{
				Utility.showErrorDialogNetworkNotAvailable(activity);
			}
		}
		catch (Exception e)
		{
			DiagnosisManager.ReportErrorWithPrompt(CLASS_NAME + "::onDownloadOptionSelect", e,
					"Unable to download. Something went wrong.", activity);
		}
	}
	
	private static void addToCalendar(BTCommunication communication, Activity activity)
	{
		PopupMenuManager.activity = activity;
		// The summary arrives in onCommunicationSummary, which inserts the calendar event using
		// the stored activity.
		summaryCommunication = new ProcessBTCommunication(activity);
		summaryCommunication.setListener(new PopupMenuManager());
		summaryCommunication.getCommunicationSummary(communication);
	}
	
	private static void saveSeat(BTCommunication communication, Activity activity)
	{
		try
		{
			PopupMenuManager.activity = activity;
	
			// The host is cast to BTFeedDetailsActivity; any other host throws ClassCastException,
			// which the catch below reports.
			if (Utility.isNetworkAvailable(activity))
			{
				((BTFeedDetailsActivity)PopupMenuManager.activity).loadSurveyScreen(((BTFeedDetailsActivity)PopupMenuManager.activity).getResponse());
				((BTFeedDetailsActivity)PopupMenuManager.activity).setSeatSaved(false);
			}
			else
			{
				Utility.showErrorDialogNetworkNotAvailable(activity);
			}
		}
		catch (Exception e)
		{
			DiagnosisManager.ReportErrorWithPrompt(CLASS_NAME + "::onDownloadOptionSelect", e,
					"Unable to download. Something went wrong.", activity);
		}
	}
	
	private static void removeCommunicationFromDownloads(BTCommunication communication, Activity activity)
	{
		try
		{
			// Finds the download row by channel and communication id. Only NumberFormatException
			// is caught here, so any other exception propagates to actionOnMenuItemSelected.
			Cast cast = (Cast) DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.GetDownloadByChannelAndCommunication(Long
					.parseLong(communication.getChannelID()), Long.parseLong(communication.getCommID())));
	
			Cast.DownloadState downloadState = cast.getDownloaded();
			// An active transfer is stopped before its files are removed.
			if (downloadState == Cast.DownloadState.downloading)
				DownloadManager.getInstance().deleteCast(cast.getId());
	
			// Slide paths are read from their rows and the files deleted before the rows are
			// removed. The cast's own file and row are deleted last.
			List<Slide> slides = (List<Slide>) DBUtilExecuter
					.executeDBRequest(new SlidesTableRequests.GetSlidesByCastID(cast.getId()));
	
			for (Slide slide : slides)
			{
				IOUtil.deleteFile(slide.getDestination());
			}
			DBUtilExecuter.executeDBRequest(new SlidesTableRequests.DeleteSlidesByCastID(cast.getId()));
			IOUtil.deleteFile(cast.getDestination());
			DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.DeleteCast(cast.getId()));
	
			// With the row gone, the next menu built for this webinar shows the download item
			// again.
			communication.setDownloaded(false);
			Toast.makeText(activity, "Webinar deleted from downloads.", Toast.LENGTH_SHORT).show();
		}
		catch (NumberFormatException e)
		{
			DiagnosisManager.ReportErrorWithPrompt(CLASS_NAME + "::onDeleteDownloadOptionSelect", e,
					"Unable to delete download. Something went wrong.", activity);
		}
	}

	private static void removeCommunicationFromFavorite(BTCommunication communication, Context context)
	{
		try
		{
			// Deletes the stored favorite row by the numeric communication id.
			BTCommunicationDBRequest.RemoveCommunicationByCommunicationID removecommunication = new BTCommunicationDBRequest.RemoveCommunicationByCommunicationID(
					Integer.parseInt(communication.getCommID()));
	
			DBUtilExecuter.executeDBRequest(removecommunication);
	
			communication.setFavorited(false);
	
			Toast.makeText(context, "Webinar removed from favorites.", Toast.LENGTH_SHORT).show();
		}
		catch (NumberFormatException e)
		{
			DiagnosisManager.ReportErrorWithPrompt(CLASS_NAME + "::onRemoveFavoriteOptionSelect", e,
					"Unable to remove favorite. Something went wrong.", context);
		}
	}
	
	private static void addCommunicationToFavorite(BTCommunication communication, Context context)
	{
		try
		{
			// The date and flag are set before the insert so the stored row carries both.
			communication.setFavoriteDate(new Date());
			communication.setFavorited(true);
			DBUtilExecuter.executeDBRequest(new BTCommunicationDBRequest.AddCommunication(communication));
			Toast.makeText(context, "Webinar added to favorites.", Toast.LENGTH_SHORT).show();
	
		}
		catch (Exception e)
		{
			DiagnosisManager.ReportErrorWithPrompt(CLASS_NAME + "::onFavoriteOptionSelect", e,
					"Unable to add to favorite. Something went wrong.", context);
		}
	}
	
	private void loadSurveyScreen(ViewCommunicationResponse viewCommunicationResponse)
	{
		// The final argument is true unless the communication's status code is upcoming.
		SurveyActivity.loadNoAnimation(1, activity,viewCommunicationResponse,
				Integer.parseInt(communication.getChannelID()),
				Integer.parseInt(communication.getCommID()),(communication.getStatusCode() != BTCommunication.CommunicationStatus.upcoming));
	}
	
	private void completeRegistrationAction()
	{
		// Only the positive button acts, opening the profile page and then cancelling the dialog;
		// cancel and negative do nothing.
		TwoButtonDialog twoButtonDialog = new TwoButtonDialog(activity, "MelteLin Mobile",
				"This channel now requires further registration details. Please go to our website to provide them.",
				"Open website", "Cancel");
		
		twoButtonDialog.setListener(new TwoButtonDialogListener()
		{
			
			@Override
			public void positiveButton(TwoButtonDialog dialog)
			{
				loadEditProfilePage();
				dialog.cancel();
			}
			
			@Override
			public void onCancel(TwoButtonDialog dialog)
			{
			}

			@Override
			public void negativeButton(TwoButtonDialog dialog)
			{
			}
			
		});
		twoButtonDialog.show();
	}
	
	private void loadEditProfilePage()
	{
		Intent intent = new Intent(activity, BTWebViewActivity.class);
		// The web view receives its address and title as extras named URL and Title.
		intent.putExtra("URL", activity.getString(R.string.url_profile));
		intent.putExtra("Title", "Knowledge Feed");
		activity.startActivity(intent);
	}

	@Override
	public void onCommunicationProcessed(ViewCommunicationResponse response, ViewCommunicationResponse.CastCode code , AudienceResponse audienceResponse)
	{
		// A response with no code, or neither a response nor a code, ends here with no action. Of
		// the codes, only SurveysToComplete and RegistrationIncomplete lead anywhere.
		if(code == null && response != null)
		{
			return;
		}
		else if(code != null)
		{
			switch (code)
			{
				case SurveysToComplete:
				{
					loadSurveyScreen(response);
					break;
				}
				case RegistrationIncomplete:
				{
					completeRegistrationAction();
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}

	@Override
	public void onCommunicationDownload(ViewCommunicationResponse viewCommunicationResponse)
	{
		// Binds the DownloadManager to its service and confirms the download on the stored
		// activity.
		DownloadManager.getInstance().bindToDownloadService();
		Toast.makeText(activity, "Webinar added to downloads.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCommunicationSummary(Feed feed)
	{
		try
		{
			// Any failure while inserting the event is reported with a prompt on the stored
			// activity.
			CalendarUtil.insertCalenderEvent(feed, activity);
		}
		catch (Exception e)
		{
			DiagnosisManager.ReportErrorWithPrompt(CLASS_NAME + "::onCommunicationSummary", e,
					"Unable to add to calendar. Something went wrong.", activity);
		}
	}

	/**
	 * Errors from either request are dropped, so the user sees no message.
	 */
	@Override
	public void onError(int errorCode, String errorMSG, Exception exception)
	{
		
	}
}
