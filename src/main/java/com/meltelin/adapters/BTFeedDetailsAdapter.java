/*
 * Fills a RecyclerView on a channel details screen with one header row for the selected
 * communication, one row per related communication, and a final footer row that shows loading,
 * empty or offline text and asks for the next page. getItemViewType maps each position to one of
 * these row kinds, onCreateViewHolder inflates a holder for the kind, and onBindViewHolder sends
 * each holder to its bind method, shifting feed positions down by one for the header. The host
 * sets the header data (setCommunicationInfo, the channel strings, the content type) before rows
 * are bound. It receives clicks, tab switches, status changes and next-page requests through
 * ActionListener. For communications due later today, the header also runs a countdown Handler.
 */
package com.meltelin.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meltelin.Activities.BTFeedDetailsActivity;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.PopupMenuManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.volley.MyVolley;
import com.midenex.utils.ToolsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Feed details adapter for details page .
 *
 */
public class BTFeedDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type codes that getItemViewType returns and onCreateViewHolder switches on.
	 * DEFAULT_VIEW is returned only when the type lookup throws, and onCreateViewHolder then falls
	 * back to a plain layout.
	 */
	private final int FEED_VIEW = 1001;
	private final int FOOTER_VIEW = 1002;
	private final int HEADER_VIEW = 1003;
	private final int DEFAULT_VIEW = 1004;
	/**
	 * Must be a BTFeedDetailsActivity, because the header binding and the info icon cast it to
	 * that class.
	 */
	private Activity mContext;
	/**
	 * Backs the feed rows. getItemCount, the footer test and the footer binding call size() on it,
	 * so it must not be null.
	 */
	private List<BTCommunication> mRelatedCommunications;
	/**
	 * Data for the header row. It must be set before the header binds, because
	 * bindHeaderViewHolder reads it directly.
	 */
	private BTCommunication mCommunicationInfo;
	/**
	 * Holds the most recently opened options menu; each tap on a row's options icon replaces it.
	 */
	private PopupMenu popupMenu;
	private ActionListener mListener;
	/**
	 * While this is false, each bind of the footer with a non-empty list shows a spinner and
	 * requests the next page.
	 */
	private boolean mLoadingComplete;
	/**
	 * Content type passed with next-page requests. The footer compares it with "LIVE_RECORDED" and
	 * "UPCOMING" to choose its empty-list text.
	 */
	private String currentContentType="LIVE_RECORDED";
	
	/**
	 * The title is shown in the header, passed to the share action, and checked for emptiness by
	 * the footer before it shows an empty-list message.
	 */
	private String channelTitle;
	private String channelSubtitle;
	private String channelDisc;
	

	public BTFeedDetailsAdapter(Activity mContext,
			List<BTCommunication> communications) {
		super();
		this.mContext = mContext;
		this.mRelatedCommunications = communications;
	}

	/**
	 * Does not notify the adapter, so the header shows the new value on its next bind; a running
	 * countdown, however, reads this field on every tick.
	 */
	public void setCommunicationInfo(BTCommunication communicationInfo) {
		this.mCommunicationInfo = communicationInfo;
		
	}

	
	public boolean isLoadingComplete() {
		return mLoadingComplete;
	}

	/**
	 * Does not rebind; the footer reads the flag the next time it is bound.
	 */
	public void setLoadingComplete(boolean mLoadingComplete) {
		this.mLoadingComplete = mLoadingComplete;
	}
	
	public List<BTCommunication> getCommunications() {
		return mRelatedCommunications;
	}

	/**
	 * Set communications list and inform change
	 * 
	 * @param mRelatedCommunications
	 */
	public void setCommunications(List<BTCommunication> mRelatedCommunications) {
		this.mRelatedCommunications = mRelatedCommunications;
		notifyDataSetChanged();
	}

	public String getCurrentContentType() {
		return currentContentType;
	}

	/**
	 * Does not rebind; the footer and later next-page requests use the new type from their next
	 * bind.
	 */
	public void setCurrentContentType(String currentContentType) {
		this.currentContentType = currentContentType;		
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	/**
	 * Not followed by a rebind, so the header and footer show the new title only when they are
	 * next bound.
	 */
	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getChannelSubtitle() {
		return channelSubtitle;
	}

	public void setChannelSubtitle(String channelSubtitle) {
		this.channelSubtitle = channelSubtitle;
	}

	public String getChannelDisc() {
		return channelDisc;
	}

	public void setChannelDisc(String channelDisc) {
		this.channelDisc = channelDisc;
	}

	/**
	 * Notify as load next page.
	 * 
	 * @param currentContentType content type of the page to load
	 */
	private void notifyLoadNextPage(String currentContentType) {
		// Calls are dropped while no listener is set.
		if (mListener != null) {
			mListener.onLoadNextPage(currentContentType);
		}
	}

	/**
	 * Notify as feed clicked.
	 * 
	 * @param communication
	 */
	private void notifyFeedClicked(BTCommunication communication) {
		if (mListener != null) {
			mListener.onFeedClicked(communication);
		}
	}
	
	private void notifyCommunicationStatusChanged(BTCommunication communication) {
		if(mListener != null) {
			mListener.onCommunicationStatusChanged(communication);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {

		// Any failure, or an unknown type such as DEFAULT_VIEW, leaves holder null, so the
		// fallback below makes sure a holder is always returned.
		RecyclerView.ViewHolder holder = null;
		try {

			if (viewType == HEADER_VIEW) {
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.comm_details_header_element, viewGroup, false);
					holder = new CommunicationInfoViewHolder(v);
				

			} else if (viewType == FEED_VIEW) {
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.related_webinar_view, viewGroup, false);
				holder = new FeedViewHolder(v);

			} else if (viewType == FOOTER_VIEW) {
				View v = LayoutInflater.from(mContext).inflate(
						R.layout.layout_loading_item, viewGroup, false);
				holder = new ProgressViewHolder(v);
			} else {
				DiagnosisManager
						.ReportError(getClass().getSimpleName()
								+ "::Unsupported View type", null, mContext);
			}
		} catch (Exception e) {
			DiagnosisManager.ReportError(getClass().getSimpleName()
					+ "::Recycler View failed", e, mContext);
		}
		if (holder != null) {
			return holder;

		}
		// The fallback is a ProgressViewHolder, so onBindViewHolder later binds it through
		// bindFooterViewHolder.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.default_recycler_layout, viewGroup, false);
		holder = new ProgressViewHolder(v);

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Dispatches on the holder's class, not on the view type. Feed rows get position - 1
		// because the header takes position 0, so position 1 reads list index 0.
		try {

			if (holder instanceof CommunicationInfoViewHolder) {
				bindHeaderViewHolder(holder, position);
			} else if (holder instanceof FeedViewHolder) {

				bindFeedViewHolder(holder, position - 1);
			} else if (holder instanceof ProgressViewHolder) {
				bindFooterViewHolder(holder);
			} else {
				DiagnosisManager.ReportError(getClass().getSimpleName()
						+ "::Unsupported View type", null, mContext);
			}
		} catch (Exception e) {
			DiagnosisManager.ReportError(getClass().getSimpleName()
					+ "::Recycler View binding failed", e, mContext);
		}
	}

	@Override
	public int getItemViewType(int position) {
		try {
			// The footer is tested first. With an empty list, position 0 is the header and
			// position 1 (size + 1) is the footer; every position in between belongs to a feed
			// row.
			if (isPositionFooter(position)) {
				return FOOTER_VIEW;
			}
			if (isHeaderPosition(position))
				return HEADER_VIEW;

		} catch (Exception e) {
			DiagnosisManager.ReportError(getClass().getSimpleName()
					+ "::getItemViewType", e, mContext);
			return DEFAULT_VIEW;
		}

		return FEED_VIEW;
	}

	private boolean isPositionFooter(int position) {
		// The footer comes after the header and all items, so with 3 items it is position 4.
		return position == mRelatedCommunications.size() + 1;
	}

	@Override
	public int getItemCount() {
		// One header plus one footer around the items: 3 items give 5 rows, and an empty list
		// gives 2.
		return (mRelatedCommunications.size()) + 2;
	}

	/**
	 * Set action callback listener.
	 * 
	 * @param listener
	 */
	public void setListener(ActionListener listener) {
		this.mListener = listener;

	}
/**
 * Fill up communication view .
 * @param holder
 * @param position
 */
	private void bindFeedViewHolder(final RecyclerView.ViewHolder holder,
			int position) {
		// Here position is already the list index, after the shift in onBindViewHolder.
		final BTCommunication btCommunication = mRelatedCommunications.get(position);
		FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
		if (btCommunication != null) {
			// Listeners are set on every bind, so a recycled holder's clicks refer to the
			// communication it now shows.
			feedViewHolder.feedView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Tags the communication with the campaign value before handing it
								// to the listener.
								btCommunication.setUtmCampaign("channel-feed");
								notifyFeedClicked(btCommunication);
							} catch (Exception e) {
								DiagnosisManager
										.ReportErrorWithPrompt(getClass()
												.getSimpleName()
												+ "::onClick Feed",
												e,
												"Unable to show feed details. Something went wrong.",
												mContext);

							}

						}


					}
			);

			// The options icon is looked up from the layout, and a row where it is absent gets no
			// menu.
			if (feedViewHolder.optionsImageButton != null) {
				feedViewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							getPopupMenu(feedViewHolder, btCommunication);
						} catch (Exception e) {
							DiagnosisManager.ReportErrorWithPrompt(getClass()
											.getSimpleName()
											+ "::onClick Feed options",
									e,
									"Unable to show feed options. Something went wrong.",
									mContext);

						}
					}
				});
			}

			ImageLoader mImageLoader = MyVolley.getImageLoader();
			// Clearing the URL first drops the previous row's image and any pending load, so a
			// recycled holder does not briefly show the wrong thumbnail.
			feedViewHolder.communicationImage.setImageUrl(null, mImageLoader);

			if (btCommunication.getThumbnailURL() != null && !btCommunication.getThumbnailURL().isEmpty()) {

				// The error image covers a URL that fails to load; when there is no URL, only the
				// default image is set.
				feedViewHolder.communicationImage
						.setErrorImageResId(R.drawable.noimage);

				feedViewHolder.communicationImage.setImageUrl(btCommunication
						.getThumbnailURL(), mImageLoader);
			} else {
				feedViewHolder.communicationImage
						.setDefaultImageResId(R.drawable.noimage);
			}
			feedViewHolder.communicationTitle.setText(btCommunication
					.getTitle());
			// ToolsUtil converts the duration and then formats it for display.
			feedViewHolder.communicationTime
					.setText(
							ToolsUtil.formatTimeInStrings(ToolsUtil
							.toConvertTime(btCommunication.getDuration())));
			feedViewHolder.communicationDate.setText(Utility
					.getDisplayDate(btCommunication));

		} else {
			DiagnosisManager.ReportError(getClass().getSimpleName()
					+ "::bindFeedViewHolder", null, mContext);
		}
	}
/**
 * Show options popup menu.
 * @param feedViewHolder
 * @param currentCommunication
 */
	private void getPopupMenu(FeedViewHolder feedViewHolder,
			final BTCommunication currentCommunication) {

		try {

			// A new menu, anchored to this row's options icon, is built on every tap.
			popupMenu = new PopupMenu(mContext, feedViewHolder.optionsImageButton);
			MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.feed_popup_menu, popupMenu.getMenu());

			popupMenu
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							try {
								// Runs the shared menu action first and then tells the listener;
								// returning true marks the click as handled.
								PopupMenuManager.actionOnMenuItemSelected(
										item, currentCommunication, mContext);
								mListener.onOptionsClick(currentCommunication,
										item);
								return true;
							} catch (Exception e) {
								DiagnosisManager
										.ReportError(
												getClass().getSimpleName()
														+ "Menu item action failed",
												e, mContext);
								// On failure the user sees a dialog whose single button only
								// closes it, and false is returned.
								Utility.showDialogWithOptions(
										mContext,
										"MelteLin",
										"Error occurred while performing selected action. Please Try Again.",
										"Ok", null, null,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}

								);

								return false;
							}

						}


					}
					);

			// Updating and validating menu options from datamodel
			PopupMenuManager.getValidMenuOptions(popupMenu, currentCommunication, false);
			// Show Menu
			popupMenu.show();
		} catch (Exception e) {
			// Failures while building or showing the menu are reported without a prompt to the
			// user.
			DiagnosisManager.ReportError("popup menu failed", e, mContext);

		}

	}

	/**
	 * View holder for channel details header .
	 * 
	 */
	public static class CommunicationInfoViewHolder extends
			RecyclerView.ViewHolder {
		/**
		 * Header widgets are looked up once in the constructor and reused on every bind.
		 */
		private TextView tvTitle, tvPresenter, showHideDesc, description, communicationStatus, communicationTimer;
		private RatingBar communicationRating;
		private LinearLayout showHideContainer, maintenanceView;
		private Button addToCalenderButton, saveYourSeatButton;

		private ImageView shareIcon, infoIcon;
		private TextView channelTitle;
		private final TextView tabLiveRecorded, tabUppcoming;
		private final View tabLiveRecordedLine, tabUppcomingLine;

		/**
		 * Countdown handler for this header. bindHeaderViewHolder cancels and replaces it on each
		 * bind, and a handler stops rescheduling once it finds this field no longer points to it.
		 */
		private Handler communicationTimerHandler = null;
		/**
		 * Init method.
		 * 
		 * @param v
		 */
		public CommunicationInfoViewHolder(View v) {
			super(v);
			tvTitle = (TextView) v.findViewById(R.id.txtTitle);
			tvPresenter = (TextView) v.findViewById(R.id.author);
			communicationRating = (RatingBar) v.findViewById(R.id.pbRating);
			showHideDesc = (TextView) v.findViewById(R.id.desc_show_hide);
			showHideContainer = (LinearLayout) v
					.findViewById(R.id.desc_container);
			description = (TextView) v.findViewById(R.id.desc);
			communicationStatus = (TextView) v.findViewById(R.id.communication_status);
			communicationTimer = (TextView) v.findViewById(R.id.communication_timer);
			addToCalenderButton = (Button) v.findViewById(R.id.add_to_calender_button);
			saveYourSeatButton = (Button) v.findViewById(R.id.save_your_seat_button);
			maintenanceView = (LinearLayout) v.findViewById(R.id.maintenance_lyaout);

			channelTitle = (TextView) v.findViewById(R.id.channel_title);
			infoIcon = (ImageView) v.findViewById(R.id.info);
			shareIcon = (ImageView) v.findViewById(R.id.share_channel);

			tabLiveRecorded = (TextView) v.findViewById(R.id.tab_live_recorded);
			tabUppcoming = (TextView) v.findViewById(R.id.tab_upcoming);

			tabLiveRecordedLine = (View) v.findViewById(R.id.live_recorded_tabline);
			tabUppcomingLine = (View) v.findViewById(R.id.upcoming_tabline);
		}

	}

	public static class FeedViewHolder extends RecyclerView.ViewHolder {

		private NetworkImageView communicationImage;
		private TextView  communicationDate;
		private TextView communicationTitle, communicationTime;
		private TextView statusText;
		private LinearLayout feedView;
		private ImageView optionsImageButton;

		public FeedViewHolder(View itemView) {
			super(itemView);

			feedView = (LinearLayout)itemView.findViewById(R.id.webcast_item_feed);
			communicationImage = (NetworkImageView) itemView
					.findViewById(R.id.thumb_small);
			// The default image is set once here, so a row has a placeholder before any URL is
			// applied.
			communicationImage.setDefaultImageResId(R.drawable.noimage);

			communicationDate = (TextView) itemView
					.findViewById(R.id.txtSubTitle);
			communicationTitle = (TextView) itemView.findViewById(R.id.txtTitle);


			communicationTime = (TextView) itemView
					.findViewById(R.id.txt_feed_length);

			statusText = (TextView) itemView
					.findViewById(R.id.txtSubTitleLive);

			optionsImageButton = (ImageView) itemView
					.findViewById(R.id.feed_more_options);

		}

	}

	/**
	 * Used for the footer row and also for the fallback holder from onCreateViewHolder.
	 */
	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		ProgressBar progressBar;
		TextView offlineFooter;

		public ProgressViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
			offlineFooter = (TextView) v.findViewById(R.id.footer_text);
		}

	}

	/**
	 * Callbacks to the host for paging, row clicks, tab switches, countdown status changes and
	 * menu actions.
	 */
	public interface ActionListener {

		void onLoadNextPage(String contentType);

		void onFeedClicked(BTCommunication btCommunication);

		void setLiveRecordedList();

		void setUpcomingList();
		
		void onCommunicationStatusChanged(BTCommunication communication);

		void onOptionsClick(BTCommunication btCommunication, MenuItem item);

	}

	/**
	 * Bind header view with channel info.
	 */
	private void bindHeaderViewHolder(RecyclerView.ViewHolder holder,
			int position) {
		// The position argument is not used; all content comes from mCommunicationInfo and the
		// channel fields.
		final CommunicationInfoViewHolder viewHolder = (CommunicationInfoViewHolder) holder;

		// Shows the maintenance banner when the activity reports that the server is unavailable.
		if(((BTFeedDetailsActivity)mContext).isServerUnavilable()) {
			viewHolder.maintenanceView.setVisibility(View.VISIBLE);
		}
		
		viewHolder.channelTitle.setText(channelTitle);
		
		// For an upcoming communication exactly one of the two buttons shows: save-your-seat until
		// a seat is saved, then add-to-calendar. Any other status hides both.
		if(mCommunicationInfo.getStatusCode() == BTCommunication.CommunicationStatus.upcoming) {
			if(!((BTFeedDetailsActivity) mContext).isSeatSaved()) {
				viewHolder.addToCalenderButton.setVisibility(View.GONE);
				viewHolder.saveYourSeatButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.addToCalenderButton.setVisibility(View.VISIBLE);
				viewHolder.saveYourSeatButton.setVisibility(View.GONE);
			}
		} else {
			viewHolder.addToCalenderButton.setVisibility(View.GONE);
			viewHolder.saveYourSeatButton.setVisibility(View.GONE);
		}
		
		viewHolder.tvTitle.setText(mCommunicationInfo.getTitle());
		viewHolder.communicationRating.setRating((float) mCommunicationInfo
				.getRating());
		viewHolder.tvPresenter
				.setText(getCommunicationPresenter(mCommunicationInfo));

		viewHolder.description.setText(mCommunicationInfo.getSummary());

		// Cancels the countdown left by an earlier bind of this holder, so two handlers never
		// update the same timer view.
		if (viewHolder.communicationTimerHandler != null) {
			viewHolder.communicationTimerHandler.removeCallbacksAndMessages(null);
			viewHolder.communicationTimerHandler = null;
		}

		// The countdown runs only for upcoming communications whose start falls on today's
		// calendar date.
		if(mCommunicationInfo.getStatusCode() == BTCommunication.CommunicationStatus.upcoming && isPresentingToday(mCommunicationInfo)) {
			viewHolder.communicationTimer.setVisibility(View.VISIBLE);
			// Refreshes the countdown every minute; once it is close to start, polls at a random 20-60 s interval
			viewHolder.communicationTimerHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					try {
						super.handleMessage(msg);
						// A replaced handler, or one whose screen is closing, stops here.
						if (viewHolder.communicationTimerHandler != this || mContext.isFinishing()) {
							return;
						}
						// Reads the adapter's current info, so a replacement set through
						// setCommunicationInfo is picked up on the next tick.
						String timeLeft = getTimeToLive(BTFeedDetailsAdapter.this.mCommunicationInfo);

						// An empty string means the start is 180 seconds away or less, or has
						// already passed.
						if(timeLeft.equals("")) {

							// Once the status is live, the countdown ends: its pending message is
							// removed, and the timer and the calendar button are hidden.
							if(BTFeedDetailsAdapter.this.mCommunicationInfo.getStatusCode() == BTCommunication.CommunicationStatus.live) {
								if(viewHolder.communicationTimerHandler != null) {
									viewHolder.communicationTimerHandler
													.removeMessages(0);
								}
								viewHolder.communicationTimerHandler = null;
								viewHolder.communicationTimer
											.setVisibility(View.GONE);

								viewHolder.addToCalenderButton.setVisibility(View.GONE);
							} else {
								// While the communication is not yet live, the listener is asked
								// to refresh the status, and the text tells the user the start is
								// moments away.
								notifyCommunicationStatusChanged(mCommunicationInfo);
								viewHolder.communicationTimer
											.setText(R.string.live_in_moment);
							}

							// nextInt(40) + 20 gives 20 to 59 seconds. After the live branch has
							// nulled the field, the next tick finds this handler stale and stops.
							Random r = new Random();
							sendEmptyMessageDelayed(
									0, (r.nextInt(40) + 20) * 1000);

						} else {
							// With more than three minutes left, the hours and minutes are shown
							// and checked again one minute later.
							viewHolder.communicationTimer
									.setText(timeLeft);
							sendEmptyMessageDelayed(0,
									60 * 1000);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
			// The first message goes to the looper of the binding thread without delay, so the
			// timer text is filled almost at once.
			viewHolder.communicationTimerHandler.sendEmptyMessage(0);

		}
		else {
			// Hidden in every other case, including a holder whose old countdown was cancelled
			// above.
			viewHolder.communicationTimer.setVisibility(View.GONE);

		}


		// Each tap toggles the description panel and then rebinds the whole list.
		viewHolder.showHideDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					updateCommunicationDescriptionState(viewHolder);
				} catch (Exception e) {
					DiagnosisManager.ReportErrorWithPrompt(getClass()
							.getSimpleName() + "::onClick Feed", e,
							"Unable to show/hide feed details. Something went wrong.",
							mContext);

				}
			}
		});

		viewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// When offline, a tap shows the network dialog and skips sharing.
					if(!Utility.isNetworkAvailable(mContext)) {

						Utility.showErrorDialogNetworkNotAvailable(mContext);
						return;
					}
					Utility.shareChannel(channelTitle, mCommunicationInfo.getChannelID(), mContext);
				} catch (Exception e) {
					DiagnosisManager
							.ReportErrorWithPrompt(
									getClass().getSimpleName()
									+ "::onClick::shareChannel",
									null,
									"Unable to show channel info. Something went wrong.",
									mContext);
				}
			}
		});

		viewHolder.infoIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// When offline, a tap shows the network dialog and does not open the channel
					// info.
					if(!Utility.isNetworkAvailable(mContext)) {

						Utility.showErrorDialogNetworkNotAvailable(mContext);
						return;
					}
					((BTFeedDetailsActivity) mContext).onShowChannelClick(v);
				} catch (Exception e) {

					DiagnosisManager
							.ReportErrorWithPrompt(
									getClass().getSimpleName()
											+ "::onClick::info",
									e,
									"Unable to show channel info. Something went wrong.",
									mContext);

				}
			}
		});

		// Tab taps highlight the chosen tab's underline, reset the other one, and let the listener
		// swap the list; nothing changes while no listener is set.
		viewHolder.tabLiveRecorded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					viewHolder.tabUppcomingLine.setBackgroundColor(mContext
							.getResources().getColor(R.color.snow_white));
					viewHolder.tabLiveRecordedLine.setBackgroundColor(mContext
							.getResources().getColor(
									R.color.primary_theme_color));
					mListener.setLiveRecordedList();
				}
			}

		}
		);
		viewHolder.tabUppcoming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					viewHolder.tabUppcomingLine.setBackgroundColor(mContext
							.getResources().getColor(
									R.color.primary_theme_color));
					viewHolder.tabLiveRecordedLine.setBackgroundColor(mContext
							.getResources().getColor(R.color.snow_white));
					mListener.setUpcomingList();
				}
			}
		}
		);


		// The status label is set last, from the status code alone.
		updateVisibilityStates(mCommunicationInfo, viewHolder);

	}

	/**
	 * Returns "" at 180 seconds or less. Otherwise it returns whole hours and the remaining
	 * minutes: 7,530 s left gives 2 hours and 125 % 60 = 5 minutes, which reads "Starting in 02 hr
	 * 05 min".
	 */
	private String getTimeToLive(BTCommunication btCommunication) {
		String timeLeft = "";
		long difference = btCommunication.getDate().getTime() - new Date().getTime();
		// toSeconds truncates, so 180,999 ms counts as 180 s and yields the empty string.
		if(TimeUnit.MILLISECONDS.toSeconds(difference) > 180) {
			long minutes = TimeUnit.MILLISECONDS.toMinutes(difference) % 60;
			timeLeft = String.format("Starting in %02d hr %02d min" ,TimeUnit.MILLISECONDS.toHours(difference),
					minutes);
		}

		return timeLeft;
	}

	private boolean isPresentingToday(BTCommunication btCommunication) {

		// Formats both the communication's date and the current time as yyyyMMdd in the default
		// time zone, so only the calendar day matters: 23:59 and 00:01 of the next day count as
		// different days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String todayDate = sdf.format(new Date());

		if(todayDate.equals(sdf.format(btCommunication.getDate()))) {
			return true;
		}
		return false;
	}
	


	/**
	 * Flips the description between shown and hidden, updates the toggle label to match, and logs
	 * an expand or shrink event. The channel ID goes through Long.parseLong, so a non-numeric ID
	 * throws into the click handler's catch.
	 */
	private void updateCommunicationDescriptionState(CommunicationInfoViewHolder viewHolder) {

		if (viewHolder.showHideContainer.getVisibility() == View.GONE) {
			viewHolder.showHideDesc.setText(R.string.hide_details);
			viewHolder.showHideContainer.setVisibility(View.VISIBLE);
			Utility.sendEventToAnalytics(mContext.getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS), mContext.getString(R.string.ACTION_EXPAND_DESCRIPTION),
					mCommunicationInfo.getTitle(), Long.parseLong(mCommunicationInfo.getChannelID()));
		} else {
			viewHolder.showHideDesc.setText(R.string.show_details);
			viewHolder.showHideContainer.setVisibility(View.GONE);
			Utility.sendEventToAnalytics(mContext.getString(R.string.EVENT_CATEGORY_WEBINAR_DETAILS), mContext.getString(R.string.ACTION_SHRINK_DESCRIPTION),
					mCommunicationInfo.getTitle(), Long.parseLong(mCommunicationInfo.getChannelID()));
		}

		// The whole list is rebound after the toggle. This rebinds the header too, which restarts
		// the countdown handler for today's upcoming sessions.
		notifyDataSetChanged();

	}

	/**
	 * Update visibility status.
	 * 
	 * @param currentCommunication
	 * @param viewHolder
	 */
	private void updateVisibilityStates(BTCommunication currentCommunication,
			CommunicationInfoViewHolder viewHolder) {
		// A null status leaves the label as it was.
		if (currentCommunication.getStatusCode() != null) {
			TextView communicationStatusText = viewHolder.communicationStatus;

			switch (currentCommunication.getStatusCode()) {
			case upcoming:
				communicationStatusText.setVisibility(View.VISIBLE);
				communicationStatusText.setText("Upcoming");
				// Upcoming clears any red background left by a live binding of this view.
				communicationStatusText.setBackgroundResource(
						android.R.color.transparent);
				break;

			case processing:
				// The processing and recorded statuses hide the label.
				communicationStatusText.setVisibility(View.GONE);
				break;

			case live:
			
				communicationStatusText.setVisibility(View.VISIBLE);
				communicationStatusText.setText("LIVE");
				communicationStatusText.setBackgroundColor(Color.RED);
				communicationStatusText.setTextColor(Color.WHITE);
				
				break;

			case recorded:
				
				communicationStatusText.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Get formated presenter name.
	 * 
	 * @return presenter name, or an empty string if there is none
	 */
	private String getCommunicationPresenter(BTCommunication communication) {
		if (communication.getAuthor() != null) {
			return communication.getAuthor();
		} else {
			return "";
		}
	}

	/**
	 * Bind footer view to show load next page.
	 * 
	 * @param holder
	 */
	private void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
		ProgressViewHolder footerHolder = (ProgressViewHolder) holder;

		// Network state is checked before list size, so an offline device always sees the offline
		// text whatever the list holds.
		if (Utility.isNetworkAvailable(mContext)) {

			// With no items the spinner is hidden and "Loading..." is shown. Once a channel title
			// is set, the text is replaced by the empty-list message for the current content type.
			if (mRelatedCommunications.size() == 0) {
				footerHolder.progressBar.setVisibility(View.GONE);
				footerHolder.offlineFooter.setVisibility(View.VISIBLE);
				footerHolder.offlineFooter.setText("Loading...");
				// An empty title keeps "Loading...". Any other title swaps in the message for
				// LIVE_RECORDED or UPCOMING, and any other content type keeps "Loading...".
				if(channelTitle.equals("") || channelTitle.isEmpty()) {
					//do nothing
				} else {
					if (currentContentType.equals("LIVE_RECORDED"))
						footerHolder.offlineFooter.setText("There are currently no live and recorded webinars or videos in this channel");

					if (currentContentType.equals("UPCOMING"))
						footerHolder.offlineFooter.setText("There are currently no upcoming webinars or videos in this channel");
				}

			} else {
				footerHolder.offlineFooter.setVisibility(View.GONE);
				// Each bind of the footer while loading is incomplete requests another page. The
				// host therefore gets a request every time the footer is bound, until it calls
				// setLoadingComplete(true).
				if (!isLoadingComplete()) {
					footerHolder.progressBar.setVisibility(View.VISIBLE);
					footerHolder.progressBar.setIndeterminate(true);
					notifyLoadNextPage(currentContentType);
				} else {
					footerHolder.progressBar.setVisibility(View.GONE);
				}

			}
		} else {
			// The offline text replaces any earlier footer text, and the spinner is hidden.
			footerHolder.offlineFooter.setText("You are currently offline.\nConnect to internet to load related webinars.");
			footerHolder.progressBar.setVisibility(View.GONE);
			footerHolder.offlineFooter.setVisibility(View.VISIBLE);

		}

	}
/**
 * Check if the given position is header.
 * @param position
 * @return true for the first position
 */
	private boolean isHeaderPosition(int position) {
		// Only position 0 is the header; onBindViewHolder relies on this when it subtracts one for
		// feed rows.
		if (position == 0)
			return true;
		else
			return false;
	}
	

}
