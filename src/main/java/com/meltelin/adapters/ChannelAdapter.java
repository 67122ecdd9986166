/*
 * Feeds a RecyclerView with Channel rows, each showing the channel title and strapline plus its
 * first featured webcast. That webcast appears with a Next or Last prefix, its date and its
 * thumbnail. getItemViewType always returns FEED_VIEW, so rows are FeedViewHolder instances built
 * from channel_cell, and a ProgressViewHolder comes only from the fallback in onCreateViewHolder.
 * Row taps and popup menu choices go to the ActionListener. How setChannels merges a new list
 * depends on whether the adapter was built for a favourites list.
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

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * FEED_VIEW is the code for channel rows; onCreateViewHolder matches it to build a
     * FeedViewHolder.
     */
    private final int
            FEED_VIEW     = 1001,
            DEFAULT_VIEW  = 1004;
    /**
     * Optional listener; the notify helpers skip it when it is null.
     */
    private ActionListener mListener;
    private Activity mContext;
    private List<Channel> mChannelList;
    /**
     * mLoadingComplete stops a bound footer from requesting pages; isFavotiteList makes
     * setChannels replace the list instead of appending to it.
     */
    private boolean mLoadingComplete, isFavotiteList;
    private PopupMenu popupMenu;

    public ChannelAdapter(Activity context, List<Channel> channelList) {
        this.mContext = context;
        this.mChannelList = channelList;
    }

    /**
     * Pass true for a list that is reloaded whole; the two-argument constructor leaves the flag
     * false, so pages are appended.
     */
    public ChannelAdapter(Activity context, List<Channel> channelList, boolean isFavotiteList) {
        this.mContext = context;
        this.mChannelList = channelList;
        this.isFavotiteList = isFavotiteList;
    }

    public boolean isLoadingComplete() {
        return mLoadingComplete;
    }

    public void setLoadingComplete(boolean mLoadingComplete) {
        this.mLoadingComplete = mLoadingComplete;
    }

    public List<Channel> getChannels() {
        return mChannelList;
    }

    /**
     * For a favourites list, a non-empty list replaces the current one; otherwise it is appended,
     * so 20 channels plus a page of 10 gives 30. A null or empty argument always replaces the
     * current list: an empty page clears the rows, and null makes getItemCount fall back to 1.
     */
    public void setChannels(List<Channel> channelList) {
        if (channelList != null && !channelList.isEmpty()) {
            if (isFavotiteList) {
                this.mChannelList = channelList;
            } else {
                this.mChannelList.addAll(channelList);
            }
        } else {
            this.mChannelList = channelList;
        }
        notifyDataSetChanged();
    }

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

    /**
     * Any type other than FEED_VIEW, or an inflation error, is reported and falls through to a
     * ProgressViewHolder built from default_recycler_layout, so a holder is returned instead of
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            if (viewType == FEED_VIEW) {
                return new FeedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.channel_cell, parent, false));
            } else {
                DiagnosisManager.ReportError(getClass().getSimpleName() + "::Unsupported View type", null, mContext);
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::Recycler View failed", e, mContext);

        }
        return new ProgressViewHolder(LayoutInflater.from(mContext).inflate(R.layout.default_recycler_layout, parent, false));
    }

    /**
     * Dispatches by holder class; an unknown class or an exception while binding is reported
     * rather than thrown.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        try {
            if (holder instanceof FeedViewHolder) {
                bindFeedViewHolder(holder, position);
            } else if (holder instanceof ProgressViewHolder) {
                bindFooterViewHolder(holder, position);
            } else {
                DiagnosisManager.ReportError(getClass().getSimpleName() + "::Unsupported View type", null, mContext);
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::Recycler View binding failed", e, mContext);

        }
    }

    /**
     * Every position is a channel row; no footer position is counted.
     */
    @Override
    public int getItemViewType(int position) {

        return FEED_VIEW;//feed item layout
    }


    /**
     * The row count equals the list size; if reading it throws, as with a null list, the error is
     * reported and 1 is returned.
     */
    @Override
    public int getItemCount() {

        try {

            return mChannelList.size();
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::getItemCount", e, mContext);

        }
        return 1;
    }


    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * Runs on each footer bind. Online and not complete, it shows a spinner and asks for the next
     * page; online and complete, it hides both views. Offline, it sets and shows the offline
     * message and hides the spinner.
     */
    private void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;

        if (Utility.isNetworkAvailable(mContext)) {
            progressViewHolder.offlineFooter.setVisibility(View.GONE);
            if (!isLoadingComplete()) {
                progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                progressViewHolder.progressBar.setIndeterminate(true);
                notifyLoadNextPage();
            } else {
                progressViewHolder.progressBar.setVisibility(View.GONE);
                progressViewHolder.offlineFooter.setVisibility(View.GONE);
            }
        } else {
            progressViewHolder.offlineFooter.setText("You are currently offline.\nConnect to internet to load related webinars.");
            progressViewHolder.progressBar.setVisibility(View.GONE);
            progressViewHolder.offlineFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds every view of a recycled holder from the channel at this position. A null channel is
     * reported with no exception and leaves the holder's previous content.
     */
    private void bindFeedViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Channel channel = mChannelList.get(position);
        final FeedViewHolder feedViewHolder = (FeedViewHolder) holder;

        if (channel != null) {

            // Both listeners capture this row's channel, replacing the ones from the holder's
            // previous binding.
            feedViewHolder.feedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        notifyFeedClicked(channel);//does the processing of selected feed and displays the feed
                    } catch (Exception e) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed", e, "Unable to show feed details. Something went wrong.", mContext);
                    }
                }
            });

            // The options icon may be missing from the layout, so it is wired only when found.
            if (feedViewHolder.optionsImageButton != null) {
                feedViewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
            // The calendar glyph is drawn with the bundled icon font, so the typeface is set
            // before the glyph string.
            feedViewHolder.calender.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font_awesome.ttf"));
            feedViewHolder.calender.setText(mContext.getString(R.string.font_awesome_calender));
            // Only the first featured webcast is shown. Its status is set here on the shared
            // Channel object from the clock: a start time in the future is upcoming, otherwise
            // recorded. With no featured webcasts, the title and date are cleared and the image
            // shows the default.
            if (channel.getFeaturedWebcasts().size() > 0) {
                String webcastStatus;
                // For a start one hour ahead, the title reads "Next : " followed by the webcast
                // title; a past start gives "Last : " followed by the title.
                if (channel.getFeaturedWebcasts().get(0).getStart().getTime() > System.currentTimeMillis()) {
                    channel.getFeaturedWebcasts().get(0).setStatus(FeaturedWebcast.FeaturedWebcastStatus.upcoming);
                    webcastStatus = "Next : ";
                } else {
                    channel.getFeaturedWebcasts().get(0).setStatus(FeaturedWebcast.FeaturedWebcastStatus.recorded);
                    webcastStatus = "Last : ";
                }

                feedViewHolder.communicationTitle.setText(webcastStatus + channel.getFeaturedWebcasts().get(0).getTitle());
                // A temporary BTCommunication carries only the start date and the status name set
                // just above, so Utility.getDisplayDate formats the date as it does for feed rows.
                BTCommunication communication = new BTCommunication();
                communication.setDate(channel.getFeaturedWebcasts().get(0).getStart());
                communication.setStatus(channel.getFeaturedWebcasts().get(0).getStatus().name());
                feedViewHolder.communicationDate.setText(Utility.getDisplayDate(communication));

                ImageLoader imageLoader = MyVolley.getImageLoader();
                // Clearing the URL first drops any image or request left from the holder's
                // previous channel.
                feedViewHolder.communicationImage.setImageUrl(null, imageLoader);
                // A non-empty thumbnail URL is loaded with the fallback image set for errors;
                // otherwise the default image stays.
                if (channel.getFeaturedWebcasts().get(0).getThumbnailLink().getHref() != null &&
                        !channel.getFeaturedWebcasts().get(0).getThumbnailLink().getHref().isEmpty()) {
                    feedViewHolder.communicationImage.setErrorImageResId(R.drawable.noimage);
                    feedViewHolder.communicationImage.setImageUrl(channel.getFeaturedWebcasts().get(0).getThumbnailLink().getHref(), imageLoader);
                } else {
                    feedViewHolder.communicationImage.setDefaultImageResId(R.drawable.noimage);
                }

            } else {
                feedViewHolder.communicationTitle.setText("");
                feedViewHolder.communicationDate.setText("");
                feedViewHolder.communicationImage.setDefaultImageResId(R.drawable.noimage);
                // Setting a null URL after the default id makes the view show the default image
                // instead of a recycled thumbnail.
                feedViewHolder.communicationImage.setImageUrl(null, MyVolley.getImageLoader());
            }
        } else {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::bindFeedViewHolder", null, mContext);

        }
    }

    /**
     * Builds a fresh popup on the row's options icon from channel_popup_menu. PopupMenuManager
     * handles the chosen item before the listener hears of it. An exception from either is
     * reported, shows a dialog with one Ok button and marks the click unhandled.
     */
    private void getPopupMenu(final FeedViewHolder feedViewHolder, final Channel currentChannel) {
        try {
            popupMenu = new PopupMenu(mContext, feedViewHolder.optionsImageButton);

            popupMenu.getMenuInflater().inflate(R.menu.channel_popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    try {
                        PopupMenuManager.actionOnMenuItemSelected(item, currentChannel, mContext);
                        mListener.onOptionsClick(currentChannel, item);
                        return true;
                    } catch(Exception actionException) {
                        DiagnosisManager.ReportError(getClass().getSimpleName() + "Menu item action failed", actionException, mContext);
                        Utility.showDialogWithOptions(mContext,
                                "MelteLin",
                                "Error occurred while performing selected action. Please Try Again.",
                                "Ok", null, null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        );
                        return false;
                    }
                }


            });
            PopupMenuManager.getValidMenuOptions(popupMenu, currentChannel);

            popupMenu.show();
        } catch (Exception e) {
            DiagnosisManager.ReportError("popup menu failed", e, mContext);

        }
    }

    /**
     * Callbacks to the owning screen: onChannelClicked, onOptionsClick and onLoadNextChannelPage
     * are raised from row taps, menu choices and footer binding.
     */
    public interface ActionListener {
        void onChannelClicked(Channel channel);

        void onOptionsClick(Channel channel, MenuItem menuItem);

        void onLoadNextChannelPage();

        void onCommunicationStatusChanged(Channel channel);
    }

    /**
     * Fallback holder with a spinner and an offline text found by id; the layout it is built from
     * needs both ids for bindFooterViewHolder to set them.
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

    /**
     * Views of one channel row from channel_cell, looked up once per holder; the thumbnail starts
     * with the default image until a URL is set.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView communicationImage;
        private TextView communicationTitle, communicationDate,
                channelTitle, channelSubtitle, calender;
        private LinearLayout feedView;
        private ImageView optionsImageButton;

        public FeedViewHolder(View v) {
            super(v);
            feedView = (LinearLayout) v.findViewById(R.id.channel_item_feed);
            communicationImage = (NetworkImageView) v.findViewById(R.id.thumb_small);
            communicationImage.setDefaultImageResId(R.drawable.noimage);
            communicationDate = (TextView) v.findViewById(R.id.txtSubTitle);
            communicationTitle = (TextView) v.findViewById(R.id.txtTitle);
            optionsImageButton = (ImageView) v.findViewById(R.id.feed_more_options);
            channelSubtitle = (TextView) v.findViewById(R.id.channel_subtitle);
            channelTitle = (TextView) v.findViewById(R.id.channel_title);
            calender = (TextView) v.findViewById(R.id.calender);
        }
    }

}
