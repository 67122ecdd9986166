/*
 * Shows a paginated list of BTCommunication items in a RecyclerView: a larger first card, smaller
 * cards after it and one trailing footer row. getItemViewType maps positions to the view type
 * constants, onCreateViewHolder inflates the matching layout and onBindViewHolder dispatches on
 * the holder class to a bind method. Binding the footer while online and not marked complete asks
 * the ActionListener for the next page. The host appends results through setCommunications and
 * calls setLoadingComplete(true) when no pages remain. Card clicks and options-menu choices go to
 * the same listener.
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
import com.meltelin.volley.MyVolley;
import com.midenex.utils.ToolsUtil;

import java.util.List;

public class ChannelFeedAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives paging, click and menu callbacks; it stays null until setListener is called, and
     * the notify methods then do nothing.
     */
    private ActionListener mListener;
    /**
     * Backs every card; the adapter keeps the caller's list by reference and appends later pages
     * into it, so the list must accept addAll.
     */
    private List<BTCommunication> mCommunicationsList;
    private Activity mContext;
    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder; DEFAULT_VIEW has
     * no branch there, so it falls through to the default layout.
     */
    private final int FEED_VIEW = 1001;
    private final int MAIN_FEED_VIEW = 1002;
    private final int DEFAULT_VIEW = 1004;

    private final int FOTTER_VIEW = 1003;
    /**
     * While false, each footer bind made while online requests another page; once true, the footer
     * shows either nothing or the empty-channel message.
     */
    private boolean mLoadingComplete;
    /**
     * Handed back in onLoadNextPage and compared with "LIVE_RECORDED" and "UPCOMING" to pick the
     * empty message; any other value leaves the footer text as the layout defines it.
     */
    private String mFeedType = "";
    /**
     * Holds the most recently built options menu; each options click replaces it with a new one.
     */
    private PopupMenu popupMenu;

    public boolean isLoadingComplete() {
        return mLoadingComplete;
    }

    public void setLoadingComplete(boolean mLoadingComplete) {
        this.mLoadingComplete = mLoadingComplete;
    }

    public ChannelFeedAdapter(Activity context, List<BTCommunication> communicationList) {
        this.mContext = context;
        this.mCommunicationsList = communicationList;
    }

    public List<BTCommunication> getCommunications() {
        return mCommunicationsList;
    }

    /**
     * A null or empty argument replaces the whole list, while a non-empty one is appended, so
     * pages accumulate. Example: 10 current items plus a page of 5 give 15 cards, and the footer
     * moves to position 15. notifyDataSetChanged rebinds everything, including the footer.
     */
    public void setCommunications(final List<BTCommunication> communicationList) {
        if (communicationList == null || communicationList.isEmpty()) {
            mCommunicationsList = communicationList;
        } else {
            mCommunicationsList.addAll(communicationList);
        }
        this.notifyDataSetChanged();
    }

    public String getFeedType() {
        return mFeedType;
    }

    public void setFeedType(String mFeedType) {
        this.mFeedType = mFeedType;
    }

    /**
     * Called from bindFooterViewHolder, so a page request fires each time the footer row is bound
     * while loading is not complete.
     */
    private void notifyLoadNextPage() {
        if (mListener != null) {
            mListener.onLoadNextPage(mFeedType);
        }
    }

    private void notifyFeedClicked(BTCommunication communication) {
        if (mListener != null) {
            mListener.onFeedClicked(communication);
        }
    }

    private void notifyCommunicationStatusChanged(BTCommunication communication) {
        if (mListener != null) {
            mListener.onCommunicationStatusChanged(communication);
        }
    }


    /**
     * Inflates the layout for a view type. An unknown type is reported, and so is an exception
     * while inflating; both then fall through to the default layout, so a holder is still
     * returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            if (viewType == FEED_VIEW) {
                View itemView = LayoutInflater.from(mContext)
                        .inflate(R.layout.related_webinar_view, parent, false);
                return new ChannelFeedAdapter.FeedViewHolder(itemView);
            } else if (viewType == MAIN_FEED_VIEW) {
                View itemView = LayoutInflater.from(mContext)
                        .inflate(R.layout.channel_main_feed, parent, false);
                return new ChannelFeedAdapter.MainFeedViewHolder(itemView);
            } else if (viewType == FOTTER_VIEW) {
                View itemView = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_loading_item, parent, false);
                return new ChannelFeedAdapter.ProgressViewHolder(itemView);

            } else {
                DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::Unsupported View type", null, mContext);
            }
        } catch (Exception ex) {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::Recycler View failed", ex, mContext);
        }

        // Get defaultView.
        View defaultView = LayoutInflater.from(mContext).inflate(R.layout.default_recycler_layout, parent, false);

        // The fallback layout is wrapped as a ProgressViewHolder, so onBindViewHolder routes it to
        // bindFooterViewHolder.
        return new ProgressViewHolder(defaultView);
    }

    /**
     * Chooses the bind method by holder class rather than by view type, which also sends the
     * fallback holder to the footer binder; any exception during binding is reported instead of
     * thrown.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {

        try {
            if (holder instanceof FeedViewHolder) {
                bindFeedViewHolder(holder, position);
            } else if (holder instanceof MainFeedViewHolder) {
                bindMainFeedViewHolder(holder, position);
            } else if (holder instanceof ProgressViewHolder) {
                bindFooterViewHolder(holder, position);
            } else {
                DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::Unsupported View type", null, mContext);
            }
        } catch (Exception ex) {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::Recycler View binding failed", ex, mContext);
        }

    }

    /**
     * Positions run from 0 to size: position size is the footer, position 0 the main card and
     * everything between a regular card. With 3 items, 0 is MAIN_FEED_VIEW, 1 and 2 are FEED_VIEW
     * and 3 is FOTTER_VIEW. An empty list turns the single position 0 into a footer, and an
     * exception yields DEFAULT_VIEW.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if (isPositionFooter(position)
                    || mCommunicationsList.size() == 0)
                return FOTTER_VIEW;
            if (position == 0)
                return MAIN_FEED_VIEW;
            return FEED_VIEW;
        } catch (Exception ex) {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::getItemViewType", ex, mContext);
            return DEFAULT_VIEW;
        }
    }

    /**
     * True only for the slot one past the last item, which getItemCount reserves.
     */
    private boolean isPositionFooter(int position) {
        return position == mCommunicationsList.size();
    }

    /**
     * One extra row is added for the footer, so an empty list still shows one row; the catch
     * branch returns that same single footer row.
     */
    @Override
    public int getItemCount() {
        try {
            return mCommunicationsList.size() + 1;
        } catch (Exception ex) {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::getItemCount", ex, mContext);
            // We can not come here but to avoid crash return a default count 1 which is of footer.
            return 1;
        }
    }

    /**
     * The notify methods skip a null listener, but the popup menu handlers call it directly;
     * without one, a menu choice goes to their catch branch and shows the error dialog.
     */
    public void setListener(ActionListener listener) {
        this.mListener = listener;
    }

    /**
     * Puts the footer into one of three states: offline text, a spinner plus a page request, or,
     * once loading is complete, an empty-channel message or nothing.
     */
    private void bindFooterViewHolder(
            RecyclerView.ViewHolder holder,
            int position) {

        final ProgressViewHolder footerViewHolder = (ProgressViewHolder) holder;

        // Connectivity is checked first, so when offline no page is requested and the offline text
        // is shown even if loading is complete.
        if (Utility.isNetworkAvailable(mContext)) {
            footerViewHolder.offlineFooter.setVisibility(View.GONE);

            // While pages remain, an indeterminate spinner is shown and the next page is requested
            // through the listener.
            if (!isLoadingComplete()) {
                footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                footerViewHolder.progressBar.setIndeterminate(true);

                notifyLoadNextPage();
            } else if (mCommunicationsList.size() == 0) {
                footerViewHolder.progressBar.setVisibility(View.GONE);
                footerViewHolder.offlineFooter.setVisibility(View.VISIBLE);
                if (mFeedType.equals("LIVE_RECORDED")) {
                    footerViewHolder.offlineFooter
                            .setText("There are currently no live and recorded webinars or videos in this channel");
                }
                if (mFeedType.equals("UPCOMING")) {
                    footerViewHolder.offlineFooter
                            .setText("There are currently no upcoming webinars or videos in this channel");
                }
            } else {
                // Loading is complete and items exist, so the footer shows nothing.
                footerViewHolder.progressBar.setVisibility(View.GONE);
                footerViewHolder.offlineFooter.setVisibility(View.GONE);
            }
        } else {
            footerViewHolder.offlineFooter
                    .setText("You are currently offline.\nConnect to internet to load related webinars.");
            footerViewHolder.progressBar.setVisibility(View.GONE);
            footerViewHolder.offlineFooter.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds the first card with its preview image, title, length, date, calendar icon and live
     * badge. getItemViewType only yields this holder at position 0. A null item is reported, and
     * the recycled views keep their old content.
     */
    private void bindMainFeedViewHolder(
            final RecyclerView.ViewHolder holder, int position) {
        final BTCommunication btCommunication = mCommunicationsList.get(position);
        final MainFeedViewHolder feedViewHolder = (MainFeedViewHolder) holder;
        if (btCommunication != null) {

            // Listeners are reattached on every bind so that a recycled holder reports the item it
            // now shows, not an earlier one.
            feedViewHolder.feedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        notifyFeedClicked(btCommunication);
                    } catch (Exception ex) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed", ex,
                                "Unable to show feed details. Something went wrong.", mContext);
                    }
                }
            });

            // The options icon may be absent from the layout; in that case no menu is offered.
            if (feedViewHolder.optionsImageButton != null) {
                feedViewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            getPopupMenuForMainFeed(feedViewHolder, btCommunication);
                        } catch (Exception ex) {
                            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed options", ex,
                                    "Unable to show feed options. Something went wrong.", mContext);
                        }
                    }
                });
            }
            ImageLoader imageLoader = MyVolley.getImageLoader();
            // A null URL first clears the image or pending request that a recycled view still
            // holds, so it shows the default image until the new one loads.
            feedViewHolder.communicationImage.setImageUrl(null, imageLoader);
            // Without a preview URL only the placeholder is set; with one, the placeholder also
            // serves as the error image if loading fails.
            if (btCommunication.getPreviewImageURL() == null || btCommunication.getPreviewImageURL().isEmpty()) {
                feedViewHolder.communicationImage.setDefaultImageResId(R.drawable.noimage);
            } else {
                feedViewHolder.communicationImage.setErrorImageResId(R.drawable.noimage);
                feedViewHolder.communicationImage.setImageUrl(btCommunication.getPreviewImageURL(), imageLoader);
            }
            feedViewHolder.communicationTitle.setText(btCommunication.getTitle());
            // The stored duration is converted by ToolsUtil into a long array, which
            // formatTimeInStrings turns into the displayed length.
            long[] duration = ToolsUtil.toConvertTime(btCommunication.getDuration());
            feedViewHolder.communicationTime.setText(ToolsUtil.formatTimeInStrings(duration));

            feedViewHolder.communicationDate.setText(Utility.getDisplayDate(btCommunication));
            // The calendar icon is a font glyph, so the TextView needs the icon font from assets
            // before the glyph string is set.
            feedViewHolder.calender.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font_awesome.ttf"));
            feedViewHolder.calender.setText(mContext.getString(R.string.font_awesome_calender));
            feedViewHolder.communicationTitle.setText(btCommunication.getTitle());

            // The live badge is shown only for live items and hidden otherwise, so a recycled
            // holder does not keep a stale badge.
            if (btCommunication.getStatusCode() == BTCommunication.CommunicationStatus.live) {
                feedViewHolder.statusText.setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.statusText.setVisibility(View.GONE);
            }
        } else {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::bindFeedViewHolder", null, mContext);
        }

    }

    /**
     * Builds a new options menu anchored to the card's options icon, filters its items for the
     * given item through PopupMenuManager and shows it. On a choice the action runs first and the
     * listener is told after. An exception there is reported, an error dialog is shown and the
     * choice is returned as unhandled.
     */
    private void getPopupMenuForMainFeed(final ChannelFeedAdapter.MainFeedViewHolder holder, final BTCommunication currentCommunication) {
        try {
            // Creating the instance of PopupMenu
            popupMenu = new PopupMenu(mContext,
                    holder.optionsImageButton);
            // Inflating the Popup using xml file
            popupMenu.getMenuInflater()
                    .inflate(R.menu.feed_popup_menu, popupMenu.getMenu());

            popupMenu
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                PopupMenuManager.actionOnMenuItemSelected(item, currentCommunication, mContext);
                                mListener.onOptionsClick(currentCommunication, item);
                                return true;
                            } catch (Exception ex) {
                                // Inside the anonymous menu listener, this refers to that
                                // listener, so the reported name is its class name, not the
                                // adapter's.
                                DiagnosisManager.ReportError(this.getClass().getSimpleName() + "Menu item action failed", ex, mContext);

                                Utility.showDialogWithOptions(mContext, "MelteLin", "Error occurred while performing selected action. Please Try Again.",
                                        "Ok", null, null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // No Implementation. It just dismisses the popup message.
                                            }
                                        });

                                return false;
                            }
                        }
                    });

            // Items are filtered for this item before show is called, so the user only sees the
            // options PopupMenuManager leaves in the menu.
            PopupMenuManager.getValidMenuOptions(popupMenu, currentCommunication, false);
            popupMenu.show();
        } catch (Exception ex) {
            // Any failure while building or showing the menu is reported, and no menu appears.
            DiagnosisManager.ReportError("popup menu failed", ex, mContext);
        }
    }


    /**
     * Binds a regular card the same way as bindMainFeedViewHolder, but it uses the thumbnail URL
     * instead of the preview and sets no calendar icon or live badge.
     */
    private void bindFeedViewHolder(
            final RecyclerView.ViewHolder holder, final int position) {
        final BTCommunication btCommunication = mCommunicationsList.get(position);
        final FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
        if (btCommunication != null) {

            feedViewHolder.feedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        notifyFeedClicked(btCommunication);
                    } catch (Exception ex) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed", ex,
                            "Unable to show feed details. Something went wrong.", mContext);
                    }
                }
            });

            if (feedViewHolder.optionsImageButton != null) {
                feedViewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            getPopupMenu(feedViewHolder, btCommunication);
                        } catch (Exception ex) {
                            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed options", ex,
                                    "Unable to show feed options. Something went wrong.", mContext);
                        }
                    }
                });
            }
            ImageLoader imageLoader = MyVolley.getImageLoader();
            // Clears whatever image a recycled view still holds before the new thumbnail is
            // requested.
            feedViewHolder.communicationImage.setImageUrl(null, imageLoader);
            if (btCommunication.getThumbnailURL() == null || btCommunication.getThumbnailURL().isEmpty()) {
                feedViewHolder.communicationImage.setDefaultImageResId(R.drawable.noimage);
            } else {
                feedViewHolder.communicationImage.setErrorImageResId(R.drawable.noimage);
                feedViewHolder.communicationImage.setImageUrl(btCommunication.getThumbnailURL(), imageLoader);
            }
            feedViewHolder.communicationTitle.setText(btCommunication.getTitle());
            long[] duration = ToolsUtil.toConvertTime(btCommunication.getDuration());
            feedViewHolder.communicationTime.setText(ToolsUtil.formatTimeInStrings(duration));

            feedViewHolder.communicationDate.setText(Utility.getDisplayDate(btCommunication));
        } else {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::bindFeedViewHolder", null, mContext);
        }

    }

    /**
     * Callbacks the host implements; onLoadNextPage receives the feed type last set through
     * setFeedType.
     */
    public interface ActionListener {
        void onLoadNextPage(String feedType);

        void onFeedClicked(BTCommunication communication);

        void onCommunicationStatusChanged(BTCommunication statusChangedCommunication);

        void onOptionsClick(BTCommunication clickedCommunication, MenuItem item);
    }

    /**
     * Follows the same menu flow as getPopupMenuForMainFeed, anchored to a regular card's options
     * icon.
     */
    private void getPopupMenu(final ChannelFeedAdapter.FeedViewHolder holder, final BTCommunication currentCommunication) {
        try {
            // Creating the instance of PopupMenu
            popupMenu = new PopupMenu(mContext,
                    holder.optionsImageButton);
            // Inflating the Popup using xml file
            popupMenu.getMenuInflater()
                    .inflate(R.menu.feed_popup_menu, popupMenu.getMenu());

            popupMenu
                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                PopupMenuManager.actionOnMenuItemSelected(item, currentCommunication, mContext);
                                mListener.onOptionsClick(currentCommunication, item);
                                return true;
                            } catch (Exception ex) {
                                DiagnosisManager.ReportError(this.getClass().getSimpleName() + "Menu item action failed", ex, mContext);

                                Utility.showDialogWithOptions(mContext, "MelteLin", "Error occurred while performing selected action. Please Try Again.",
                                        "Ok", null, null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // No Implementation. It just dismisses the popup message.
                                            }
                                        });
                                return false;
                            }
                        }
                    });
            PopupMenuManager.getValidMenuOptions(popupMenu, currentCommunication, false);

            popupMenu.show();
        } catch (Exception ex) {
            DiagnosisManager.ReportError("popup menu failed", ex, mContext);
        }
    }

    /**
     * Holds the footer's spinner and text. It also wraps the fallback layout from
     * onCreateViewHolder, whose views are looked up by the same ids.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        TextView offlineFooter;

        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            offlineFooter = (TextView) itemView.findViewById(R.id.footer_text);
        }

    }

    /**
     * Looks up a regular card's views once per inflated layout, so binding only sets their
     * content.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout feedView;
        private NetworkImageView communicationImage;
        private TextView communicationTitle;
        private TextView communicationDate;
        private TextView communicationTime;
        private TextView statusText;
        private ImageView optionsImageButton;

        public FeedViewHolder(View itemView) {
            super(itemView);
            feedView = (LinearLayout) itemView.findViewById(R.id.webcast_item_feed);

            communicationImage = (NetworkImageView) itemView
                    .findViewById(R.id.thumb_small);
            communicationImage.setDefaultImageResId(R.drawable.noimage);
            communicationDate = (TextView) itemView.findViewById(R.id.txtSubTitle);
            communicationTitle = (TextView) itemView
                    .findViewById(R.id.txtTitle);

            communicationTime = (TextView) itemView
                    .findViewById(R.id.txt_feed_length);

            statusText= (TextView) itemView
                    .findViewById(R.id.txtSubTitleLive);

            optionsImageButton = (ImageView) itemView
                    .findViewById(R.id.feed_more_options);

        }

    }

    /**
     * Looks up the main card's views and sizes its image to the screen width when the holder is
     * created.
     */
    public static class MainFeedViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout feedView;
        private NetworkImageView communicationImage;
        private TextView communicationTitle;
        private TextView communicationDate;
        private TextView statusText;
        private ImageView optionsImageButton;
        private TextView communicationTime;
        private TextView calender;

        public MainFeedViewHolder(View itemView) {
            super(itemView);
            feedView = (LinearLayout) itemView.findViewById(R.id.webcast_item_feed);

            communicationImage = (NetworkImageView) itemView
                    .findViewById(R.id.thumb);

            float margin = Utility.dipToPixels(10f);
            ViewGroup.LayoutParams param = communicationImage.getLayoutParams();
            // The image height is 0.5625 of the screen width less a 10dp margin, which gives a
            // 16:9 box. Example: on a 1080-pixel-wide screen where 10dp is 30 pixels, (1080 - 30)
            // * 0.5625 = 590.625, which is truncated to 590.
            param.height = (int) ((Utility.getScreenWidth() - margin) * 0.5625);

            // requestLayout makes the new height take effect on the next layout pass.
            communicationImage.requestLayout();
            communicationImage.setDefaultImageResId(R.drawable.noimage);
            communicationDate = (TextView) itemView.findViewById(R.id.txtSubTitle);
            communicationTitle = (TextView) itemView
                    .findViewById(R.id.txtTitle);

            communicationTime = (TextView) itemView
                    .findViewById(R.id.txt_feed_length);


            optionsImageButton = (ImageView) itemView
                    .findViewById(R.id.feed_more_options);

            statusText = (TextView) itemView
                    .findViewById(R.id.txtSubTitleLive);

            calender=(TextView)itemView.findViewById(R.id.calender);

        }

    }
}
