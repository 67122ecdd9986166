package com.meltelin.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.DownloadManager;
import com.meltelin.Helper.PopupMenuManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.db.impl.DownloadsTableRequests;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.db.model.Cast;
import com.meltelin.volley.MyVolley;
import com.midenex.db.DBUtilExecuter;
import com.midenex.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @name BTDownloadAdapter
 * @brief <p>
 *        Bridge between Download list class and the data what going to be
 *        displayed.
 *        </p>
 *        <p/>
 *        1. Displays Downloading communications on the top of the list with a
 *        label 'Downloading'. 2. Displays Downloaded communications with a
 *        header 'Downloaded'
 */
public class BTDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements HeaderItemDecoration.StickyHeaderInterface {
    // view types
    private final int FEED_VIEW = 2001;
    private final int HEADER_VIEW = 2004;
    private String headerText;
    /** instance variable of {@link ActionListener} class */
    private ActionListener listener;
    /** list of communications */
    private List<Object> communications = new ArrayList<>();
    /** list to hold communications which are downloading */
    private List<Object> downloadingCommunications = new ArrayList<>();
    /** list to hold downloaded communications */
    private List<Object> downloadedCommunications = new ArrayList<>();
    /** {@link Activity} instance */
    private Activity context;
    /** {@link PopupMenu} instance */
    private PopupMenu popupMenu;
    private int sectionHeaderPosition;

    /**
     * @param context Parent activity context.
     *                </p>
     *                Initialize instance objects.
     */
    public BTDownloadAdapter(Activity context) {
        // The lists start empty here, so this leaves the combined list empty until the setters and
        // another refreshList() run.
        this.context = context;
        refreshList();
    }

    /**
     * This method is used to add downloading and downloaded headers with their
     * respective communications list.
     */
    public void refreshList() {
        // The combined list is rebuilt from scratch, downloading section first and downloaded
        // section second. The setters and clearAll() change only the section lists, so changes
        // show only after this method runs and the adapter is notified.
        communications.clear();
        communications.addAll(downloadingCommunications);
        communications.addAll(downloadedCommunications);
    }

    /**
     * This method is used to fetch communication list for adapter.
     *
     * @return List of {@link Object}
     */
    public List<Object> getCommunications() {
        // This returns the live backing list. Changes made to it by callers appear in the adapter
        // without going through refreshList().
        return communications;
    }

    /**
     * This is separate from the per-section HeaderViewModel texts and is not used in binding.
     */
    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    /**
     * This method is used to notify listener when user clicks on any communication.
     *
     * @param communication
     */
    private void notifyFeedClicked(BTCommunication communication) {
        // Clicks made before a listener is set are dropped silently.
        if (this.listener != null) {
            listener.onFeedClicked(communication);
        }
    }

    /**
     * This method is used to notify listener when user clicks on any action from
     * the popup menu.
     *
     * @param communication
     * @param item
     */
    private void notifyOptionClicked(BTCommunication communication, MenuItem item) {
        // Menu actions have already been performed by PopupMenuManager, so when there is no
        // listener only the notification is skipped.
        if (this.listener != null) {
            this.listener.onOptionsClick(communication, item);
        }
    }

    /**
     * This method is used to notify listener if there are changes in list
     * content.
     */
    private void notifyListChanged() {
        // Nothing in this class calls this method.
        if (this.listener != null) {
            this.listener.listChanged();
        }
    }

    /**
     * This method is used to get downloading communications mapping.
     *
     * @return List of {@link Object}
     */
    public List<Object> getDownloadingCommunications() {
        // This returns the live section list, including its header entry at index 0 when the
        // section is not empty.
        return downloadingCommunications;
    }

    /**
     * This method is used to set downloading communications. Includes a 'Downloading'
     * label/header and communications list
     *
     * @param communications Communication list
     */
    public void setDownloadingCommunications(List<BTCommunication> communications) {
        // The section header is added only while the section is empty. Later calls append behind
        // the existing header and items with no de-duplication, so callers must clearAll() before
        // setting a fresh snapshot. An empty argument still produces a header with no rows beneath
        // it.
        if (downloadingCommunications.size() == 0) {
            HeaderViewModel header = new HeaderViewModel("Downloading");
            this.downloadingCommunications.add(header);
        }
        this.downloadingCommunications.addAll(communications);
    }

    /**
     * This method is used to get downloaded communications mapping.
     *
     * @return List of {@link Object}
     */
    public List<Object> getDownloadedCommunications() {
        // This returns the live section list, including its header entry at index 0 when the
        // section is not empty.
        return downloadedCommunications;
    }

    /**
     * This method is used to set downloaded communications. Includes a 'Downloaded'
     * label/header and communications list
     *
     * @param communications Communication list
     */
    public void setDownloadedCommunications(List<BTCommunication> communications) {
        // Same rule as the downloading section: one "Downloaded" header, added only on the first
        // call after the section was emptied.
        if (downloadedCommunications.size() == 0) {
            HeaderViewModel header = new HeaderViewModel("Downloaded");
            this.downloadedCommunications.add(header);
        }
        this.downloadedCommunications.addAll(communications);
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to
     * represent an item.
     * <p/>
     * This new ViewHolder should be constructed with a new View that can represent
     * the items of the given type. You can either create a new View
     * manually or inflate it from an XML layout file.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * <p>
     * This callback can be used to bind different viewholders for different view types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type, or an inflation failure that is reported and caught, returns null
        // to the RecyclerView.
        RecyclerView.ViewHolder viewHolder = null;
        try {
            if (viewType == FEED_VIEW) {
                View feedView = LayoutInflater.from(context).inflate(R.layout.webcast_item_layout, parent, false);
                viewHolder = new DownloadFeedViewHolder(feedView);
            } else if (viewType == HEADER_VIEW) {
                View feedView = LayoutInflater.from(context).inflate(R.layout.status_header, parent, false);
                viewHolder = new HeaderViewHolder(feedView);
            }
        } catch (Exception exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "Recycler View failed", exception, context);
        }
        return viewHolder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This
     * method should update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect
     * the item at the given position.
     * <p/>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself
     * is invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item
     * inside this method and should not keep a copy of it. If you need the position
     * of an item later on (e.g. in a click listener), use
     * {@link RecyclerView.ViewHolder#getAdapterPosition()} which will have the updated
     * adapter position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof DownloadFeedViewHolder) {
                bindFeedViewHolder(holder, position);
            } else if (holder instanceof HeaderViewHolder) {
                // This records the position of the most recently bound header, which is not
                // necessarily the one currently pinned.
                sectionHeaderPosition = position;
                bindHeaderViewHolder(holder, position);
            }
        } catch (Exception exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "Recycler View failed", exception, context);
        }
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     * <p/>
     * <p>The default implementation of this method returns 0, making the assumption of
     * a single view type for the adapter. Unlike ListView adapters, types need not
     * be contiguous. Consider using id resources to uniquely identify item view types.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>. Type codes need not be contiguous.
     */
    @Override
    public int getItemViewType(int position) {
        // An item that is neither a header nor a communication, or a failed lookup, yields -1.
        // onCreateViewHolder has no branch for -1 and returns null for it.
        try {
            Object communication = communications.get(position);
            if (communication instanceof HeaderViewModel) {
                return HEADER_VIEW;
            } else if (communication instanceof BTCommunication) {
                return FEED_VIEW;
            }
        } catch (Exception exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "Recycler View failed", exception, context);
        }
        return -1;
    }

    /**
     * Returns the total number of items in the data set hold by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        // If reading the size throws, -1 is returned instead of a count.
        int itemCount = -1;
        try {
            itemCount = communications.size();
        } catch (Exception exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "Recycler View failed", exception, context);
        }
        return itemCount;
    }

    /**
     * This method is used to set mapping of {@link BTDownloadAdapter}
     * with {@link ActionListener} while
     * initializing this class.
     *
     * @param listener Instance of {@link ActionListener}
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Interface is used to get feed actions
     */
    public interface ActionListener {
        /**
         * Notifies when user clicks on any feed.
         *
         * @param communication communication clicked
         */
        void onFeedClicked(BTCommunication communication);

        /**
         * Notifies when user selects any option from popup menu.
         *
         * @param communication {@link BTCommunication}
         * @param item          {@link MenuItem}
         */
        void onOptionsClick(BTCommunication communication, MenuItem item);

        /**
         * This is called only through notifyListChanged().
         */
        void listChanged();
    }

    /**
     * @name DownloadFeedViewHolder
     * @brief <p>Class is used to set and map download communication data.</p>
     */
    public static class DownloadFeedViewHolder extends RecyclerView.ViewHolder {

        /**
         * information view, it holds color
         */
        protected LinearLayout feedView;
        /**
         * communication details like start time,
         */
        protected TextView communicationDate;
        /**
         * communication title
         */
        protected TextView communicationTitle;
        /**
         * display communication image
         */
        private NetworkImageView communicationImage;
        /** memory use by communication */
        private TextView communicationMemory;
        /**
         * Communication's duration, if duration is unknown then it displays
         * streaming.
         */
        protected TextView communicationTime;
        /**
         * communication status like live, watch,
         */
        protected TextView statusText;
        protected ImageView optionsImageButton;
        /** ProgressBar: displays download progress */
        private ProgressBar communicationProgressBar;
        /**
         * TextView: displays download percentage.
         */
        private TextView communicationDownlodPercentage;
        /**
         * calendar icon shown with font awesome
         */
        private TextView calender;
        private Button retryDownloadCommunication;
        private RelativeLayout downloadLayout;

        /**
         * @param view
         *            </p> initialize class variables.
         */
        public DownloadFeedViewHolder(View view) {
            super(view);
            feedView = (LinearLayout) view.findViewById(R.id.webcast_item_feed);
            communicationImage = (NetworkImageView) view.findViewById(R.id.thumb_small);
            // This handles the layout variant without a small thumbnail: the large thumb is sized
            // to 16:9 of the screen width minus 22dp of padding and margin. Example: a 1080px-wide
            // screen where 22dp is 66px gives (1080 - 66) * 9 / 16 = 570.375, so the height is
            // 570px.
            if (communicationImage == null) {
                communicationImage = (NetworkImageView) view.findViewById(R.id.thumb);
                float paddingAndMargin = Utility.dipToPixels(22);
                communicationImage.getLayoutParams().height = (int) ((Utility.getScreenWidth() - paddingAndMargin) * (9.0 / 16.0));
                communicationImage.requestLayout();
            }
            // The placeholder is set once per holder. bindFeed sets it again for rows without a
            // preview URL.
            communicationImage.setDefaultImageResId(R.drawable.noimage);
            communicationDate = (TextView) view.findViewById(R.id.txtSubTitle);
            communicationTitle = (TextView) view.findViewById(R.id.txtTitle);
            communicationMemory = (TextView) view.findViewById(R.id.memory_consumed);
            communicationTime = (TextView) view.findViewById(R.id.txt_feed_length);
            optionsImageButton = (ImageView) view.findViewById(R.id.feed_more_options);
            statusText = (TextView) view.findViewById(R.id.txtSubTitleLive);
            retryDownloadCommunication = (Button) view.findViewById(R.id.txtRetry);
            downloadLayout = (RelativeLayout) view.findViewById(R.id.download_progress_percentage_layout);
            communicationProgressBar = (ProgressBar) view.findViewById(R.id.download_progress);
            communicationDownlodPercentage = (TextView) view.findViewById(R.id.download_percentage);
            calender = (TextView) view.findViewById(R.id.calender);
        }
    }

    /**
     * This method creates, shows and handle pop-up menu for each list communication
     * item with their respective options.
     *
     * @param downloadFeedViewHolder
     * @param currentCommunication
     */
    private void getPopupMenu(final DownloadFeedViewHolder downloadFeedViewHolder,
                              final BTCommunication currentCommunication) {
        try {
            // create popup menu and assign a view/button against it
            popupMenu = new PopupMenu(context, downloadFeedViewHolder.optionsImageButton);
            // Inflate the menu
            popupMenu.getMenuInflater().inflate(R.menu.feed_popup_menu, popupMenu.getMenu());
            // handles menu item during selection
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // call util method to perform the selected action
                        PopupMenuManager.actionOnMenuItemSelected(item, currentCommunication, context);
                        // Notify the listener that item is clicked - and what action to be done
                        notifyOptionClicked(currentCommunication, item);
                        return true;
                    } catch (Exception exception) {
                        DiagnosisManager.ReportError("Menu item action failed", exception, context);
                        Utility.showDialogWithOptions(context, "MelteLin",
                                "Error occurred while performing selected action. Please Try Again.", "Ok", null,
                                null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        // Returning false after a failure reports the click as not handled. The
                        // dialog only acknowledges the error.
                        return false;
                    }
                }
            });
            // enable/disable valid/invalid menu item options
            PopupMenuManager.getValidMenuOptions(popupMenu, currentCommunication, true);
            popupMenu.show();
        } catch (Exception exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "popup menu failed", exception, context);
        }
    }

    /**
     * Rows whose download state is null are not bound at all. A recycled holder can therefore keep
     * the content of the row it showed before.
     */
    private void bindFeedViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BTCommunication btCommunication = (BTCommunication) communications.get(position);
        if (btCommunication.getDownloaded() != null) {
            bindFeed((DownloadFeedViewHolder) holder, holder, position, btCommunication);
        }
    }

    /**
     * The header holder takes its text from the HeaderViewModel at this position. Styling for
     * "LIVE" is applied only in the sticky version, in bindHeaderData.
     */
    private void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewModel headerViewModel = (HeaderViewModel) communications.get(position);
        ((HeaderViewHolder) holder).statusHeader.setText(headerViewModel.getHeaderText());
    }

    /**
     * This method is used to set object reference of feed mapping
     *
     * @param downloadFeedViewHolder {@link DownloadFeedViewHolder} feed mapped object
     * @param viewHolder {@link RecyclerView.ViewHolder}
     * @param position {@link int}
     * @param btCommunication {@link BTCommunication} current communication object
     */
    private void bindFeed(final DownloadFeedViewHolder downloadFeedViewHolder,
            final RecyclerView.ViewHolder viewHolder, final int position, final BTCommunication btCommunication) {
        // Some row layouts have no options button, so the listener is attached only when the
        // button exists.
        if (downloadFeedViewHolder.optionsImageButton != null) {
            downloadFeedViewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getPopupMenu(downloadFeedViewHolder, btCommunication);
                    } catch (Exception exception) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName()
                                        + "::onClick Feed options :: BTDownloadsAdapter", exception,
                                "Unable to show feed options. Something went wrong.", context);
                    }
                }
            });
        }

        downloadFeedViewHolder.feedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    notifyFeedClicked(btCommunication);
                } catch (Exception exception) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName()
                                    + "::onClick Feed :: BTDownloadsAdapter", exception,
                            "Unable to show feed details. Something went wrong.", context);
                }
            }
        });
        // The stored percentage is read from the downloads table on every bind. A missing record
        // counts as 0%. This value, not getDownloadProgress(), is what the state branches below
        // display.
        Cast cast = (Cast) DBUtilExecuter
                .executeDBRequest(new DownloadsTableRequests.GetDownloadByID(btCommunication.getDownloadID()));
        int percents = 0;
        if (cast != null) {
            percents = cast.getPercents();
        }
        // setting up font awesome font calender;
        downloadFeedViewHolder.calender.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_awesome.ttf"));
        downloadFeedViewHolder.calender.setText(context.getString(R.string.font_awesome_calender));
        // set image
        ImageLoader imageLoader = MyVolley.getImageLoader();
        // reset older used image
        downloadFeedViewHolder.communicationImage.setImageUrl(null, imageLoader);
        if (btCommunication.getPreviewImageURL() != null && !btCommunication.getPreviewImageURL().isEmpty()) {
            downloadFeedViewHolder.communicationImage.setErrorImageResId(R.drawable.noimage);
            downloadFeedViewHolder.communicationImage.setImageUrl(btCommunication.getPreviewImageURL(), imageLoader);
        } else {
            downloadFeedViewHolder.communicationImage.setDefaultImageResId(R.drawable.noimage);
        }
        downloadFeedViewHolder.communicationTitle.setText(btCommunication.getTitle());
        downloadFeedViewHolder.communicationTime.setText(ToolsUtil.formatTimeInStrings(ToolsUtil.toConvertTime(btCommunication.getDuration())));
        // Date and Time for communication
        downloadFeedViewHolder.communicationDate.setText(Utility.getDisplayDate(btCommunication));
        // This is a first pass from the in-memory progress. The downloading, notDownloading and
        // error branches below overwrite it with the stored percentage.
        downloadFeedViewHolder.communicationDownlodPercentage
                .setText(String.valueOf((int) btCommunication.getDownloadProgress()) + "%");
        downloadFeedViewHolder.communicationProgressBar.setProgress((int) btCommunication.getDownloadProgress());
        // Some row layouts have no Retry button. The state branches below call it without this
        // null check.
        if (downloadFeedViewHolder.retryDownloadCommunication != null) {
            downloadFeedViewHolder.retryDownloadCommunication.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With no network nothing changes, and only the dialog is shown.
                        if (Utility.isNetworkAvailable(context)) {
                            Cast cast = (Cast) DBUtilExecuter.executeDBRequest(
                                    new DownloadsTableRequests.GetDownloadByID(btCommunication.getDownloadID()));
                            int percents = 0;
                            if (cast != null) {
                                percents = cast.getPercents();
                            }
                            downloadFeedViewHolder.communicationDownlodPercentage.setText(String.valueOf(percents) + "%");
                            downloadFeedViewHolder.communicationProgressBar.setProgress(percents);
                            // resetting download state because it is going to download
                            // again.
                            DBUtilExecuter.executeDBRequest(new DownloadsTableRequests.UpdateDownloadsDownloaded(
                                    btCommunication.getDownloadID(), Cast.DownloadState.notDownloading));
                            DownloadManager.getInstance()
                                    .retryCast(btCommunication.getDownloadID());
                            // updating communication status
                            btCommunication.setDownloaded(Cast.DownloadState.downloading);
                            downloadFeedViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                            downloadFeedViewHolder.retryDownloadCommunication.setVisibility(View.GONE);
                            // The position is the one captured when this row was bound, not one
                            // looked up at click time.
                            notifyItemChanged(position);
                        } else {
                            Utility.showErrorDialogNetworkNotAvailable(context);
                        }
                    } catch (Exception exception) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName()
                                        + "::onClick Retry :: BTDownloadsAdapter", exception, "Something went wrong.",
                                context);
                    }
                }
            });
        }
        // Each download state decides whether the progress block or the Retry button is visible.
        // Every state sets both views because holders are recycled. A state other than these four
        // leaves the visibility from the previous row.
        if (btCommunication.getDownloaded() == Cast.DownloadState.downloading) {
            downloadFeedViewHolder.downloadLayout.setVisibility(View.VISIBLE);
            downloadFeedViewHolder.retryDownloadCommunication.setVisibility(View.GONE);
            downloadFeedViewHolder.communicationDownlodPercentage.setText(String.valueOf(percents) + "%");
            downloadFeedViewHolder.communicationProgressBar.setProgress(percents);
        } else if (btCommunication.getDownloaded().equals(Cast.DownloadState.notDownloading)) {
            DownloadManager.getInstance()
                    .retryCast(btCommunication.getDownloadID());
            downloadFeedViewHolder.communicationDownlodPercentage.setText(String.valueOf(percents) + "%");
            downloadFeedViewHolder.communicationProgressBar.setProgress(percents);
            downloadFeedViewHolder.downloadLayout.setVisibility(View.VISIBLE);
            downloadFeedViewHolder.retryDownloadCommunication.setVisibility(View.GONE);
        } else if (btCommunication.getDownloaded() == Cast.DownloadState.downloaded) {
            downloadFeedViewHolder.downloadLayout.setVisibility(View.GONE);
            downloadFeedViewHolder.retryDownloadCommunication.setVisibility(View.GONE);
        } else if (btCommunication.getDownloaded().equals(Cast.DownloadState.error)) {
            downloadFeedViewHolder.communicationDownlodPercentage.setText(String.valueOf(percents) + "%");
            downloadFeedViewHolder.communicationProgressBar.setProgress(percents);
            downloadFeedViewHolder.downloadLayout.setVisibility(View.GONE);
            downloadFeedViewHolder.retryDownloadCommunication.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // This walks backwards from the item to the nearest header. If no header is found at or
        // above the item, position 0 is returned. Example: with headers at 0 and 4, item 6 checks
        // 6, 5 and 4, and returns 4.
        int headerPosition = 0;
        try {
            do {
                if (isHeader(itemPosition)) {
                    headerPosition = itemPosition;
                    break;
                }
                itemPosition -= 1;
            } while (itemPosition >= 0);
        } catch (Exception exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::getHeaderPositionForItem",
                    exception, context);
        }
        return headerPosition;
    }

    /**
     * @param header
     *            view for status text.
     * @param headerPosition
     *            for statusText position.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {
        try {
            TextView statusHeaderText = (TextView) header.findViewById(R.id.status_header_text);
            // The decoration can ask for a header before data arrives, so an empty list leaves the
            // header view unchanged.
            if (communications != null && !communications.isEmpty()) {
                if (communications.get(headerPosition) instanceof HeaderViewModel) {
                    statusHeaderText.setText(
                            ((HeaderViewModel) communications.get(headerPosition)).getHeaderText());
                    // Only a header whose text is "LIVE" gets the red rounded style. Other texts
                    // keep whatever the layout defines, and the style is not reset on a header
                    // that previously showed "LIVE".
                    if (statusHeaderText.getText().equals("LIVE")) {
                        statusHeaderText.setBackgroundResource(R.drawable.round_corner_red);
                        statusHeaderText.setTextColor(Color.WHITE);
                    }
                }
            }
        } catch (Exception exception) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::bindHeaderData", exception, context);
        }
    }

    /**
     * @param itemPosition
     *            current position of item to check if it is header.
     * @return return true if it is header item otherwise false.
     */
    @Override
    public boolean isHeader(int itemPosition) {
        // An empty list reports no header for any position, so an empty list never causes an index
        // lookup here.
        return (communications != null) && !communications.isEmpty()
                && communications.get(itemPosition) instanceof HeaderViewModel;
    }

    /**
     * This empties only the section lists. The displayed list keeps its old rows until
     * refreshList() is called.
     */
    public void clearAll() {
        downloadedCommunications.clear();
        downloadingCommunications.clear();
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // The sticky header uses the same layout for every section.
        return R.layout.status_header_decoration;
    }

    /**
     * This is an inner, non-static class, so each header keeps a reference to its adapter.
     * Instances are recognised by type in getItemViewType and isHeader.
     */
    public class HeaderViewModel {
        /** Variable to store header text. */
        private String headerText;

        public HeaderViewModel(String headerText) {
            this.headerText = headerText;
        }

        public String getHeaderText() {
            return headerText;
        }

        public void setHeaderText(String headerText) {
            this.headerText = headerText;
        }
    }

    /**
     * The status_header layout must contain status_header_text. Otherwise binding throws, and the
     * error is reported and caught in onBindViewHolder.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Section header text
         */
        TextView statusHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            statusHeader = (TextView) itemView.findViewById(R.id.status_header_text);
        }
    }
}
