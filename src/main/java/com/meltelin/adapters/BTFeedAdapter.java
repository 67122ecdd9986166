/*
 * Feeds a RecyclerView with a paged list of BTCommunication items. While loading is not complete
 * and the list is non-empty, it adds one footer row after the last item. Binding that footer while
 * online shows a spinner and asks the ActionListener for the next page, which setCommunications
 * then appends to the same list. Feed rows load a thumbnail through the shared Volley ImageLoader
 * and show a header only in the first row. Taps and popup menu choices go to the listener, and
 * failures are reported through DiagnosisManager instead of being thrown.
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

public class BTFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any other
     * value is reported and gets no holder.
     */
    private final int
            FEED_VIEW                                        = 1001,
            FOOTER_VIEW                                      = 1002;
    /**
     * Receives item taps, menu choices and next-page requests; it may be null, and the notify
     * helpers then do nothing.
     */
    private ActionListener listener;
    private Activity context;
    private List<BTCommunication> communications;
    /**
     * Layout resource inflated for every feed row; it must contain each view id that
     * FeedViewHolder looks up.
     */
    private int layout;
    /**
     * When true, getItemCount leaves out the footer row, so binding no longer requests further
     * pages.
     */
    private boolean loadingComplete;
    /**
     * The most recently built popup menu; each tap on an options icon replaces it.
     */
    private PopupMenu popupMenu;
    /**
     * Shown in the header view of the row at position 0 only; it is read at bind time, so a change
     * appears once that row is rebound.
     */
    private String headerText;

    public BTFeedAdapter(Activity context, List<BTCommunication> communications, int layout) {
        this.context = context;
        this.communications = communications;
        this.layout = layout;
    }

    public boolean isLoadingComplete() {
        return loadingComplete;
    }

    public void setLoadingComplete(boolean loadingComplete) {
        this.loadingComplete = loadingComplete;
    }

    /**
     * Returns the list the adapter reads from; changes made to it show only after a notify call.
     */
    public List<BTCommunication> getCommunications() {
        return communications;
    }

    /**
     * A non-empty list is appended to the current one, so each page adds to the feed. A null or
     * empty list, from a failed page or the end of paging, keeps the feed; it is taken as the feed
     * only when there is none yet.
     */
    public void setCommunications(List<BTCommunication> communications) {
        if (communications != null && !communications.isEmpty()) {
            this.communications.addAll(communications);
        } else if (this.communications == null) {
            this.communications = communications;
        }
        notifyDataSetChanged();
    }

    private void notifyLoadNext() {
        if (listener != null) {
            listener.onLoadNextPage();
        }
    }

    private void notifyFeedClicked(BTCommunication communication) {
        if (listener != null) {
            listener.onFeedClicked(communication);
        }
    }

    /**
     * The range notice rebinds every row from the removed position on, so if row 0 is removed, the
     * new first row gets the header view.
     */
    public void removeItemAt(int position) {
        communications.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, communications.size());
    }

    /**
     * An unknown view type or an inflation error is reported and yields null, so a holder is
     * returned only for the two known types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            if (viewType == FEED_VIEW) {

                return new FeedViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));

            } else if (viewType == FOOTER_VIEW) {

                return new ProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false));
            } else {
                DiagnosisManager.ReportError(getClass().getSimpleName() + "unsuported view type",null, context);
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "onCreateViewHolder", e, context);

        }

        return null;
    }

    /**
     * Dispatches by holder class, not by view type; an exception while binding is reported, so one
     * bad row does not stop the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            if (holder instanceof FeedViewHolder) {
                bindFeedViewHolder(holder, position);

            } else if (holder instanceof ProgressViewHolder) {
                bindFooterViewHolder(holder);
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "onBindViewHolder",e,context);
        }
    }

    /**
     * The footer is the position one past the last item: with 10 items, position 10 is the footer
     * and positions 0 to 9 are feed rows.
     */
    @Override
    public int getItemViewType(int position) {
        try {

            if (isPositionFooter(position)) {
                return FOOTER_VIEW;//footer layout
            }
            return FEED_VIEW;//feed item layout
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "getItemViewType",e,context);
        }
        return -1;
    }

    private boolean isPositionFooter(int posotion) {
        return posotion == communications.size();
    }

    /**
     * Counts the items plus one footer while loading is not complete and the list has items: 10
     * items give 11 rows, and 10 once loading is complete. An empty list gives 0 rows, so no
     * footer is bound and no page is requested from here.
     */
    @Override
    public int getItemCount() {
        if (!loadingComplete) {
            if (communications.size() > 0) {
                return communications.size() + 1;
            } else {
                return communications.size();
            }
        } else {
            return communications.size();
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a fresh popup anchored to the row's options icon. A chosen item is handled by
     * PopupMenuManager first and then passed to the listener. If either throws, the error is
     * reported, a dialog with one Ok button is shown and the click counts as unhandled.
     */
    private void getPopupMenu(final FeedViewHolder feedViewHolder, final BTCommunication currentCommunication) {
        try {
            popupMenu = new PopupMenu(context, feedViewHolder.optionsImageButton);

            popupMenu.getMenuInflater().inflate(R.menu.feed_popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    try {
                        PopupMenuManager.actionOnMenuItemSelected(item, currentCommunication, context);
                        listener.onOptionsClick(currentCommunication, item);
                        return true;
                    } catch(Exception actionException) {
                        DiagnosisManager.ReportError(getClass().getSimpleName() + "Menu item action failed", actionException, context);
                        Utility.showDialogWithOptions(context,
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
            PopupMenuManager.getValidMenuOptions(popupMenu, currentCommunication, false);

            popupMenu.show();
        } catch (Exception e) {
            DiagnosisManager.ReportError("popup menu failed", e, context);

        }
    }

    /**
     * Holders are recycled, so every bind sets the click listeners, header visibility, image and
     * texts again for this position; anything left unset would keep a previous item's state.
     */
    private void bindFeedViewHolder(RecyclerView.ViewHolder holder, int position) {

        BTCommunication currentCommunication = communications.get(position);

        final FeedViewHolder feedViewHolder = (FeedViewHolder) holder;

        if (feedViewHolder.optionsImageButton != null) {
            // The listener captures this row's communication; the icon may be missing from the
            // layout, so it is wired only when found.
            feedViewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        getPopupMenu(feedViewHolder, currentCommunication);

                    } catch (Exception e) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed options", e, "Unable to show feed options. Something went wrong.", context);

                    }
                }
            });
        }
        feedViewHolder.feedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    notifyFeedClicked(currentCommunication);//does the processing of selected feed and displays the feed
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed", e, "Unable to show feed details. Something went wrong.", context);

                }
            }
        });


        // Every row other than the first hides the header, so a recycled former first row does not
        // keep it.
        if (position == 0) {
            feedViewHolder.adaRecView.setVisibility(View.VISIBLE);
            feedViewHolder.headerText.setText(getHeaderText());
        } else {
            feedViewHolder.adaRecView.setVisibility(View.GONE);
        }

        if (currentCommunication != null) {

            ImageLoader imageLoader = MyVolley.getImageLoader();
            // Clearing the URL first drops any image or pending request left from the item this
            // holder showed before.
            feedViewHolder.communicationImage.setImageUrl(null, imageLoader);
            // A non-empty URL is loaded with the fallback image set for errors; a null or empty
            // one leaves the default image in place.
            if (currentCommunication.getPreviewImageURL() != null &&
                    !currentCommunication.getPreviewImageURL().equals("")) {
                feedViewHolder.communicationImage.setErrorImageResId(R.drawable.noimage);
                feedViewHolder.communicationImage.setImageUrl(currentCommunication.getPreviewImageURL(), imageLoader);
            } else {
                feedViewHolder.communicationImage.setDefaultImageResId(R.drawable.noimage);
            }

            // The calendar glyph is text drawn with the bundled icon font, so the typeface is set
            // before the glyph string is shown.
            feedViewHolder.calender.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_awesome.ttf"));
            feedViewHolder.calender.setText(context.getString(R.string.font_awesome_calender));
            feedViewHolder.communicationTitle.setText(currentCommunication.getTitle());
            // The duration is converted and then formatted by ToolsUtil; the date text comes from
            // Utility.getDisplayDate for the whole communication.
            feedViewHolder.communicationTime.setText(ToolsUtil.formatTimeInStrings(ToolsUtil.toConvertTime(currentCommunication.getDuration())));
            feedViewHolder.communicationDate.setText(Utility.getDisplayDate(currentCommunication));
            // The status label shows only for live communications and is hidden for every other
            // status.
            if (currentCommunication.getStatusCode() == BTCommunication.CommunicationStatus.live) {
                feedViewHolder.statusText.setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.statusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs each time the footer is bound, including when it scrolls back into view, so
     * onLoadNextPage can be requested more than once before the page arrives. When offline, the
     * spinner is hidden and the footer text is shown instead, and no page is requested.
     */
    private void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        final ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;


        if (Utility.isNetworkAvailable(context)) {
            progressViewHolder.offlineFooter.setVisibility(View.GONE);
            if (!isLoadingComplete()) {
                progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                progressViewHolder.progressBar.setIndeterminate(true);
                notifyLoadNext();
            } else {
                progressViewHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            progressViewHolder.progressBar.setVisibility(View.GONE);
            progressViewHolder.offlineFooter.setVisibility(View.VISIBLE);

        }
    }


    private String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    /**
     * Callbacks to the owning screen: onLoadNextPage comes from footer binding, and onFeedClicked
     * and onOptionsClick come from row taps and menu choices.
     */
    public interface ActionListener {
        void onFeedClicked(BTCommunication communication);

        void onLoadNextPage();

        void onOptionsClick(BTCommunication communication, MenuItem menuItem);

        void onCommunicationStatusChanged(BTCommunication communication);
    }

    /**
     * Footer row with a spinner and an offline message, both looked up by id in
     * layout_loading_item.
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
     * Holds the views of one feed row, looked up once when the holder is created.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView communicationImage;
        private TextView communicationTitle, communicationDate, communicationTime, headerText, calender,
                statusText;
        private LinearLayout feedView, adaRecView;
        private ImageView optionsImageButton;

        public FeedViewHolder(View v) {
            super(v);
            feedView = (LinearLayout) v.findViewById(R.id.webcast_item_feed);
            communicationImage = (NetworkImageView) v.findViewById(R.id.thumb);
            //----set ratio of image as 16:9
            float dimPixel = Utility.dipToPixels(10.0f + 12 + 0);
            // The height is 0.5625 of the screen width less the margin from dipToPixels(22). For
            // example, a width of 1080 and a margin of 66 give (1080 - 66) * 0.5625 = 570.375,
            // stored as 570.
            float height = (float) ((Utility.getScreenWidth() - dimPixel) * 0.5625);
            communicationImage.getLayoutParams().height = (int) height;
            // requestLayout makes the new height take effect.
            communicationImage.requestLayout();
            // setting default icon
            communicationImage.setDefaultImageResId(R.drawable.noimage);

            communicationDate = (TextView) v.findViewById(R.id.txtSubTitle);
            communicationTitle = (TextView) v.findViewById(R.id.txtTitle);
            communicationTime = (TextView) v.findViewById(R.id.txt_feed_length);
            optionsImageButton = (ImageView) v.findViewById(R.id.feed_more_options);

            statusText = (TextView) v.findViewById(R.id.txtSubTitleLive);

            adaRecView = (LinearLayout) v.findViewById(R.id.ada_recommendation_view);
            headerText = (TextView) v.findViewById(R.id.header_title);
            calender = (TextView) v.findViewById(R.id.calender);
        }
    }
}
