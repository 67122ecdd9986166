/*
 * Shows a paged RecyclerView of Channel cards, each with title, strapline, statistics, rating and
 * its first featured webcast, followed by a footer row while loading is not marked complete.
 * Binding that footer while online calls the listener's onLoadNextChannelPage. New pages are added
 * through setChannels, and setLoadingComplete(true) removes the footer from getItemCount. Card
 * taps and popup menu choices go to the same ActionListener, with menu actions first run through
 * PopupMenuManager. Most methods catch exceptions and report them through DiagnosisManager instead
 * of letting them reach RecyclerView.
 */
package com.meltelin.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.PopupMenuManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.http.model.Channel;
import com.meltelin.http.model.FeaturedWebcast;
import com.meltelin.volley.MyVolley;

import java.util.List;

public class SubscribedChannelAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View type codes returned by getItemViewType; DEFAULT_VIEW comes back only when computing the
     * type throws, and onCreateViewHolder then uses its fallback holder.
     */
    private final int FEED_VIEW = 1001;
    private final static int FOOTER_VIEW = 1002;
    private final int DEFAULT_VIEW = 1004;
    private Activity mContext;
    private List<Channel> mChannelList;
    private ActionListener mListener;
    /**
     * While false, one extra footer row follows the channels; this class never changes it itself,
     * only setLoadingComplete does.
     */
    private boolean mLoadingComplete;
    /**
     * Holds the most recently shown popup; replaced on each options tap.
     */
    private PopupMenu popupMenu;
    private boolean isFavotiteList;

    public SubscribedChannelAdapter(Activity context, List<Channel> channelsList) {
        this.mContext = context;
        this.mChannelList = channelsList;
    }

    public SubscribedChannelAdapter(Activity context, List<Channel> channelsList, boolean isfavoriteList) {
        this.mContext = context;
        this.mChannelList = channelsList;
        this.isFavotiteList = isfavoriteList;
    }

    public boolean isLoadingComplete() {
        return this.mLoadingComplete;
    }

    public void setLoadingComplete(boolean loadingComplete) {
        this.mLoadingComplete = loadingComplete;
    }

    public List<Channel> getChannels() {
        return this.mChannelList;
    }

    /**
     * A non-empty page is appended to the current list. A null or empty argument, such as the empty
     * page past the end, keeps the list; it is taken as the list only when there is none yet.
     */
    public void setChannels(List<Channel> channels) {
        if (channels != null && !channels.isEmpty()) {
            this.mChannelList.addAll(channels);
        } else if (this.mChannelList == null) {
            this.mChannelList = channels;
        }
    }

    /**
     * Each notify method does nothing when no listener has been set.
     */
    private void notifyLoadNextPage() {
        if (mListener != null) {
            mListener.onLoadNextChannelPage();
        }
    }

    private void notifyFeedClicked(Channel channel) {
        if (mListener != null) {
            mListener.onChannelClicked(channel);
        }
    }

    private void notifyCommunicationStatusChanged(Channel channel) {
        if (mListener != null) {
            mListener.onCommunicationStatusChanged(channel);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            // Only FEED_VIEW and FOOTER_VIEW get their own layouts.
            if (viewType == FEED_VIEW) {
                return new FeedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.subscribed_channel_cell, parent, false));
            } else if (viewType == FOOTER_VIEW) {
                return new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_loading_item, parent, false));
            } else {
                // Unknown types are reported and fall through to the fallback holder below.
                DiagnosisManager.ReportError(getClass().getSimpleName() + "::Unsupported View type", null, mContext);
            }
        } catch (Exception ex) {
            DiagnosisManager.ReportError(getClass().getSimpleName() +"::Recycler View failed", ex, mContext);
        }
        // Reached after an unknown type or a failed inflation; the fallback is a
        // ProgressViewHolder over another layout, so onBindViewHolder binds it as a footer.
        return new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.default_recycler_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        try {
            // Dispatch is by holder class rather than by position, so a fallback holder is bound
            // as a footer.
            if (holder instanceof FeedViewHolder) {
                bindFeedViewHolder(holder, position);
            } else if (holder instanceof ProgressViewHolder) {
                bindFooterViewHolder(holder, position);
            } else {
                DiagnosisManager.ReportError(getClass().getSimpleName() + "::Unsupported View type", null, mContext);
            }
        } catch (Exception ex) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::Recycler View binding failed", ex, mContext);
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // The footer sits at index size(): with 10 channels, positions 0 to 9 are cards and 10
            // is the footer.
            return isFooterLocation(position) ? FOOTER_VIEW : FEED_VIEW;
        } catch (Exception ex) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::getItemViewType", ex, mContext);
            return DEFAULT_VIEW;
        }
    }

    private boolean isFooterLocation(int position) {
        return position == getChannels().size();
    }

    @Override
    public int getItemCount() {
        try {
            // With loading complete the count is just the channel count; otherwise one more row
            // makes room for the footer, e.g. 10 channels give 11.
            if (isLoadingComplete()) {
                return this.mChannelList.size();
            } else {
                return (this.mChannelList.size() + 1);
            }
        } catch (Exception ex) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::getItemCount", ex, mContext);
            // Fallback count without the footer row.
            return this.mChannelList.size();
        }
    }

    public void setListener(ActionListener listener) {
        this.mListener = listener;
    }

    private void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProgressViewHolder footerHolder = (ProgressViewHolder) holder;
        // Offline hides the spinner, shows a message instead, and requests no next page.
        if (Utility.isNetworkAvailable(mContext)) {
            footerHolder.offlineFooter.setVisibility(View.GONE);
            if (!isLoadingComplete()) {
                footerHolder.progressBar.setVisibility(View.VISIBLE);
                footerHolder.progressBar.setIndeterminate(true);
                // Each time the footer is bound while loading is incomplete and the network is up,
                // the next page is requested.
                notifyLoadNextPage();
            } else {
                footerHolder.progressBar.setVisibility(View.GONE);
                footerHolder.offlineFooter.setVisibility(View.GONE);
            }
        } else {
            footerHolder.offlineFooter.setText("You are currently offline.\nConnect to internet to see subscribed channels.");
            footerHolder.progressBar.setVisibility(View.GONE);
            footerHolder.offlineFooter.setVisibility(View.VISIBLE);
        }
    }

    private void bindFeedViewHolder(RecyclerView.ViewHolder holder, int position){
        // position is below size() here, since only that range maps to FEED_VIEW.
        final Channel channel = mChannelList.get(position);
        final FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
        if (channel != null) {
            // Listeners are set again on each bind so a recycled holder reports the channel it now
            // shows.
            feedViewHolder.feedView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        notifyFeedClicked(channel);
                    } catch (Exception e) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed", e, "Unable to show feed details. Something went wrong.", mContext);
                    }
                }
            });

            // The options button may be absent from the layout; without it no menu is offered.
            if (feedViewHolder.optionsImageButton != null) {
                feedViewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            getPopupMenu(feedViewHolder, channel);
                        } catch (Exception e) {
                            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed options", e, "Unable to show feed options. Something went wrong.", mContext);
                        }
                    }
                });
            }

            feedViewHolder.channelTitle.setText(channel.getTitle());
            feedViewHolder.channelSubtitle.setText(channel.getStrapline());
            // Counts go through String.valueOf because passing an int to setText would be read as
            // a string resource id.
            feedViewHolder.upcomingCount.setText(String.valueOf(channel.getStatistics().getUpcomingCommunications()));
            feedViewHolder.recordedCount.setText(String.valueOf(channel.getStatistics().getRecordedCommunications()));
            feedViewHolder.audianceCount.setText(String.valueOf(channel.getStatistics().getSubscribers()));
            feedViewHolder.rating.setRating((float) channel.getRating());

            //Setting the fontawesome to Calendar icon.
            feedViewHolder.calender.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font_awesome.ttf"));
            feedViewHolder.calender.setText(mContext.getString(R.string.font_awesome_calender));

            // Only the first featured webcast is shown on the card.
            if (channel.getFeaturedWebcasts().size() > 0) {
                // Prefix by status: live gives "LIVE : ", upcoming gives "Next : ", and any other
                // status gives "Last : ".
                String commStatus = channel.getFeaturedWebcasts().get(0).getStatus().equals(FeaturedWebcast.FeaturedWebcastStatus.live) ? "LIVE : " :
                        channel.getFeaturedWebcasts().get(0).getStatus().equals(FeaturedWebcast.FeaturedWebcastStatus.upcoming) ? "Next : " :
                                "Last : ";
                feedViewHolder.communicationTitle.setText(commStatus + channel.getFeaturedWebcasts().get(0).getTitle());
                // A temporary BTCommunication carries the start date and status name so
                // Utility.getDisplayDate can format them.
                BTCommunication communication = new BTCommunication();
                communication.setDate(channel.getFeaturedWebcasts().get(0).getStart());
                communication.setStatus(channel.getFeaturedWebcasts().get(0).getStatus().name());
                feedViewHolder.communicationDate.setText(Utility.getDisplayDate(communication));

                //Setting the image if it is existing otherwise set the NoImage.
                try {
                    ImageLoader imageLoader = MyVolley.getImageLoader();
                    // Clearing the URL first drops any image or request left from the row this
                    // recycled view showed before.
                    feedViewHolder.communicationImage.setImageUrl(null, imageLoader);
                    if (channel.getFeaturedWebcasts().get(0).getThumbnailLink().getHref() != null && !channel.getFeaturedWebcasts().get(0).getThumbnailLink().getHref().isEmpty()) {
                        // The error image is used only if loading the URL fails.
                        feedViewHolder.communicationImage.setErrorImageResId(R.drawable.noimage);
                        feedViewHolder.communicationImage.setImageUrl(channel.getFeaturedWebcasts().get(0).getThumbnailLink().getHref(), imageLoader);
                    } else {
                        feedViewHolder.communicationImage.setDefaultImageResId(R.drawable.noimage);
                    }
                } catch (Exception e) {
                    // An image failure is only logged and does not undo the text already bound.
                    e.printStackTrace();
                }
            } else {
                // Without webcasts the webcast fields are cleared so a recycled row shows no stale
                // text or image.
                feedViewHolder.communicationTitle.setText("");
                feedViewHolder.communicationDate.setText("");
                feedViewHolder.communicationImage.setImageUrl(null, MyVolley.getImageLoader());
            }
        } else {
            // A null channel leaves the row as it was and is only reported.
            DiagnosisManager.ReportError(getClass().getSimpleName() +"::bindFeedViewHolder", null, mContext);
        }
    }

    private void getPopupMenu(FeedViewHolder feedViewHolder, final Channel currentChannel) {
        try {
            // A new PopupMenu anchored to the row's options button is built on every tap.
            popupMenu = new PopupMenu(mContext, feedViewHolder.optionsImageButton);
            popupMenu.getMenuInflater().inflate(R.menu.channel_popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // PopupMenuManager performs the action before the listener is told of the
                        // choice.
                        PopupMenuManager.actionOnMenuItemSelected(item, currentChannel, mContext);
                        mListener.onOptionsClick(currentChannel, item);
                    } catch (Exception e) {
                        DiagnosisManager.ReportError(getClass().getSimpleName() +"Menu item action failed", e, mContext);
                        Utility.showDialogWithOptions(mContext, "MelteLin", "Error occurred while performing selected action. Please Try Again.", "Ok", null, null, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // false reports the click as not handled after the error dialog is shown.
                        return false;
                    }
                    return true;
                }
            });
            // Given the inflated menu and the channel just before show, so any change it makes to
            // the menu is what the user sees.
            PopupMenuManager.getValidMenuOptions(popupMenu, currentChannel);
            popupMenu.show();
        } catch (Exception e2) {
            DiagnosisManager.ReportError("popup menu failed", e2, mContext);
        }
    }

    /**
     * Callbacks this adapter raises: onLoadNextChannelPage from a footer bind, onChannelClicked
     * from a card tap, onOptionsClick after a menu action, and onCommunicationStatusChanged from
     * notifyCommunicationStatusChanged.
     */
    public interface ActionListener {
        void onLoadNextChannelPage();
        void onChannelClicked(Channel channel);
        void onCommunicationStatusChanged(Channel channel);
        void onOptionsClick(Channel channel, MenuItem item);
    }

    /**
     * Looks up a card's views once at creation; the no-image drawable is set as the default here
     * so rows show it before any URL loads.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        private TextView communicationTitle;
        private TextView communicationDate;
        private TextView upcomingCount;
        private TextView recordedCount;
        private TextView audianceCount;
        private TextView channelTitle;
        private TextView channelSubtitle;
        private RatingBar rating;
        private NetworkImageView communicationImage;
        private LinearLayout feedView;
        private ImageView optionsImageButton;
        private TextView calender;

        public FeedViewHolder(View itemView) {

            super(itemView);
            feedView = (LinearLayout) itemView.findViewById(R.id.channel_item_feed);
            communicationImage = (NetworkImageView) itemView.findViewById(R.id.thumb_small);
            communicationImage.setDefaultImageResId(R.drawable.noimage);
            communicationDate = (TextView) itemView.findViewById(R.id.txtSubTitle);
            communicationTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            optionsImageButton = (ImageView) itemView.findViewById(R.id.feed_more_options);
            channelSubtitle = (TextView) itemView.findViewById(R.id.channel_subtitle);
            channelTitle = (TextView) itemView.findViewById(R.id.channel_title);
            calender = (TextView) itemView.findViewById(R.id.calender);
            upcomingCount = (TextView) itemView.findViewById(R.id.upcoming_count);
            recordedCount = (TextView) itemView.findViewById(R.id.recorded_count);
            audianceCount = (TextView) itemView.findViewById(R.id.audiance_count);
            rating = (RatingBar) itemView.findViewById(R.id.pbRating);
        }
    }

    /**
     * Footer holder with a progress bar and a text used for the offline message; also serves as
     * the fallback holder from onCreateViewHolder.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView offlineFooter;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            offlineFooter = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }
}
