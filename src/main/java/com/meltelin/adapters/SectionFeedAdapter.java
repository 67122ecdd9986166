/*
 * Adapts four webinar sections (live, recommended, upcoming and recorded) into one RecyclerView
 * list with sticky section headers and paging footers. Each section keeps its own list of mixed
 * items: a HeaderViewModel first, then BTCommunication rows, then an optional FooterViewModel
 * while more pages exist. updateList or the set* methods change one section, and refreshList
 * rebuilds the flat communications list that every RecyclerView callback and the header decoration
 * callbacks read by position. Paging goes back to the host through ActionListener: live and
 * recorded footers ask for the next page as soon as they are bound, while upcoming and recommended
 * footers wait for a tap.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the usual adapter work, the StickyHeaderInterface methods let HeaderItemDecoration find
 * and draw the header of the section at the top of the screen.
 */
public class SectionFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {
    /**
     * View type ids that getItemViewType returns and onCreateViewHolder switches on; the three
     * values only need to differ from one another and from the -1 used for unknown items.
     */
    private final int FEED_VIEW = 1001;
    private final int FOOTER_VIEW = 1002;
    private final int HEADER_VIEW = 1004;
    private Activity context;
    /**
     * Per-section lists of Object, because each one holds a header model, communications and
     * possibly a footer model.
     */
    private List<Object> recommededCommunications = new ArrayList<>();
    private List<Object> upcomingCommunications = new ArrayList<>();
    private List<Object> recordedCommunications = new ArrayList<>();
    private List<Object> liveCommunications = new ArrayList<>();
    /**
     * Flat list in display order, rebuilt by refreshList; every position passed in by RecyclerView
     * or the decoration indexes this list, not the section lists.
     */
    private List<Object> communications = new ArrayList<>();
    private ActionListener listener;
    private PopupMenu popupMenu;
    private boolean loadingComplete;
    /**
     * Whether each section's last page said more items exist; bindFooterViewHolder reads these to
     * decide whether a footer asks for a load or shows a link.
     */
    private boolean hasMoreUpcoming;
    private boolean hasMoreRecorded;
    private boolean hasMoreLive;
    private boolean hasMoreRecommended;

    /**
     * Callbacks to the host screen; each boolean method answers whether the host accepted the load
     * request, and true makes the footer show its progress bar.
     */
    public interface ActionListener {
        void onError();

        void onFeedClicked(final BTCommunication btCommunication);

        boolean onLoadMoreUpcomingWebinarsClick();

        boolean onShouldLoadNextRecordedWebinars();

        boolean onShouldLoadNextLiveWebinars();

        boolean onShouldLoadNextRecommendedWebinars();

        void onOptionsClick(final BTCommunication btCommunication, MenuItem item);
    }

    /**
     * Starts with an empty flat list, since all section lists are still empty here.
     */
    public SectionFeedAdapter(final Activity context) {
        this.context = context;
        refreshList();
    }

    /**
     * Sections are appended in a fixed order: live, recommended, upcoming, recorded.
     * notifyDataSetChanged then rebinds every row, so no finer change events are needed after any
     * section edit.
     */
    public void refreshList() {
        communications.clear();
        communications.addAll(liveCommunications);
        communications.addAll(recommededCommunications);
        communications.addAll(upcomingCommunications);
        communications.addAll(recordedCommunications);
        notifyDataSetChanged();
    }

    /**
     * Routes one page of results to its section by exact, case-sensitive category name; refresh
     * clears the section first, header and footer included, so the set method adds a fresh header.
     * An unknown category changes no section but still rebuilds and redraws the list.
     */
    public void updateList(List<BTCommunication> webinars, String category, boolean hasMore, boolean refresh) {
        if (category.equals("recommended")) {
            if (refresh) {
                recommededCommunications.clear();
            }
            setRecommendedCommunications(webinars, hasMore);
        } else if (category.equals("recorded")) {
            if (refresh) {
                recordedCommunications.clear();
            }
            setRecordedCommunications(webinars, hasMore);
        } else if (category.equals("upcoming")) {
            if (refresh) {
                upcomingCommunications.clear();
            }
            setUpcomingCommunications(webinars, hasMore);
        } else if (category.equals("live")) {
            if (refresh) {
                liveCommunications.clear();
            }
            setLiveCommunications(webinars, hasMore);
        }
        refreshList();
    }

    /**
     * Returns the live flat list itself, so changes made by a caller show up in the adapter
     * without any notify call.
     */
    public List<Object> getCommunications() {
        return communications;
    }

    public List<Object> getUpcomingCommunications() {
        return upcomingCommunications;
    }

    /**
     * Appends one page to the upcoming section. Adding the header when the list is empty
     * guarantees lastIndex is at least 0, so the footer check below never reads out of range.
     */
    public void setUpcomingCommunications(final List<BTCommunication> upcomingCommunications, final boolean hasMore) {
        hasMoreUpcoming = hasMore;
        if (this.upcomingCommunications.size() == 0) {
            this.upcomingCommunications.add(new HeaderViewModel("Upcoming"));
        }
        // Any old footer is removed before appending so it stays the last item and never ends up
        // between pages; a new one is added only if hasMore.
        int lastIndex = this.upcomingCommunications.size() - 1;
        if (this.upcomingCommunications.get(lastIndex) instanceof FooterViewModel)
            this.upcomingCommunications.remove(lastIndex);
        this.upcomingCommunications.addAll(upcomingCommunications);
        if (hasMoreUpcoming)
            this.upcomingCommunications.add(new FooterViewModel(BTCommunication.CommunicationStatus.upcoming));
    }

    public List<Object> getRecordedCommunications() {
        return recordedCommunications;
    }

    /**
     * Same page-append steps as the upcoming section: header on first use, old footer removed,
     * items appended, footer re-added only while hasMore is true.
     */
    public void setRecordedCommunications(final List<BTCommunication> recordedCommunications, final boolean hasMore) {
        hasMoreRecorded = hasMore;
        if (this.recordedCommunications.size() == 0) {
            this.recordedCommunications.add(new HeaderViewModel("Recorded"));
        }
        int lastIndex = this.recordedCommunications.size() - 1;
        if (this.recordedCommunications.get(lastIndex) instanceof FooterViewModel)
            this.recordedCommunications.remove(lastIndex);
        this.recordedCommunications.addAll(recordedCommunications);
        if (hasMore)
            this.recordedCommunications.add(new FooterViewModel(BTCommunication.CommunicationStatus.recorded));
    }

    public List<Object> getLiveCommunications() {
        return liveCommunications;
    }

    /**
     * Appends a live page with one guard against adding the same page twice. The guard only
     * compares the first existing live row (index 1, just after the header) with the first
     * incoming row.
     */
    public void setLiveCommunications(final List<BTCommunication> liveCommunications, final boolean hasMore) {
        hasMoreLive = hasMore;
        if (this.liveCommunications.size() == 0) {
            this.liveCommunications.add(new HeaderViewModel("LIVE"));
        }
        int lastIndex = this.liveCommunications.size() - 1;
        if (this.liveCommunications.get(lastIndex) instanceof FooterViewModel)
            this.liveCommunications.remove(lastIndex);
        // Skip adding when the first live item is already the same communication
        if (this.liveCommunications.size() <= 1 || liveCommunications.isEmpty() ||
                !((this.liveCommunications.get(1) instanceof BTCommunication)
                        && ((BTCommunication) this.liveCommunications.get(1)).getCommID()
                        .equals(liveCommunications.get(0).getCommID()))) {
            // Example: the section holds header, L1, L2 and the incoming page starts with L1, so
            // the whole page is dropped and only the footer is handled; if it starts with L3, or
            // the section holds only its header, the page is appended.
            this.liveCommunications.addAll(liveCommunications);
        }
        if (hasMore) {
            this.liveCommunications.add(new FooterViewModel(BTCommunication.CommunicationStatus.live));
        }
    }

    /**
     * Appends only recommendations whose commID is not already in the section, comparing each
     * incoming item against every existing BTCommunication one by one, so the cost grows with
     * section size times page size.
     */
    public void setRecommendedCommunications(final List<BTCommunication> btCommunications, final boolean hasMore) {
        hasMoreRecommended = hasMore;
        // Collected separately so that incoming items are checked only against rows that were
        // already in the section, never against rows from this same page.
        List<BTCommunication> uniqueCommunications = new ArrayList<>();
        if (this.recommededCommunications.size() == 0) {
            this.recommededCommunications.add(new HeaderViewModel("Recommended"));
        }
        int lastIndex = this.recommededCommunications.size() - 1;
        if (this.recommededCommunications.get(lastIndex) instanceof FooterViewModel) {
            this.recommededCommunications.remove(lastIndex);
        }
        // Only add communications that are not already in the recommended section
        for (BTCommunication communication : btCommunications) {
            boolean isUnique = true;
            // Header and footer models are skipped by the instanceof check; only communications
            // count as duplicates.
            for (Object recommededCommunication : this.recommededCommunications) {
                if ((recommededCommunication instanceof BTCommunication) &&
                        ((BTCommunication) recommededCommunication).getCommID().equals(communication.getCommID())) {
                    isUnique = false;
                    break;
                }
            }
            if (isUnique) {
                uniqueCommunications.add(communication);
            }
        }
        this.recommededCommunications.addAll(uniqueCommunications);
        // A page that adds nothing new ends paging even if the server said more exist. Example:
        // the section holds A and B; page B, C with hasMore gives C and a footer, while page A, B
        // with hasMore adds nothing and no footer.
        if ((uniqueCommunications.size() > 0) && hasMore) {
            hasMoreRecommended = true;
        } else {
            hasMoreRecommended = false;
        }
        if (hasMoreRecommended) {
            // The recommended footer uses the processing status as its marker, and
            // bindFooterViewHolder maps that case to the See more recommendations link.
            this.recommededCommunications.add(new FooterViewModel(BTCommunication.CommunicationStatus.processing));
        }
    }

    private void notifyFeedClicked(final BTCommunication btCommunication) {
        if (listener != null) {
            listener.onFeedClicked(btCommunication);
        }
    }

    /**
     * These helpers answer false when no listener is set, so the footer shows no spinner and
     * nothing is requested.
     */
    private boolean notifyLoadMoreUpcomingWebinarsClick() {
        return listener != null && listener.onLoadMoreUpcomingWebinarsClick();
    }

    private boolean notifyLoadNextRecordedWebinars() {
        return listener != null && listener.onShouldLoadNextRecordedWebinars();
    }

    private boolean notifyLoadNextLiveWebinars() {
        return listener != null && listener.onShouldLoadNextLiveWebinars();
    }

    private boolean notifyLoadNextRecommendedWebinars() {
        return listener != null && listener.onShouldLoadNextRecommendedWebinars();
    }

    /**
     * Case-insensitive, unlike updateList. A section counts as loaded once any page has been set
     * since the last clear, because the first set adds a header even for an empty page; unknown
     * types give false.
     */
    public boolean isFeedLoaded(final String feedType) {
        boolean isLoaded = false;

        if (feedType.equalsIgnoreCase("upcoming")) {
            isLoaded = ((upcomingCommunications != null) && (upcomingCommunications.size() > 0));
        } else if (feedType.equalsIgnoreCase("live")) {
            isLoaded = ((liveCommunications != null) && (liveCommunications.size() > 0));
        } else if (feedType.equalsIgnoreCase("recorded")) {
            isLoaded = ((recordedCommunications != null) && (recordedCommunications.size() > 0));
        } else if (feedType.equalsIgnoreCase("recommended")) {
            isLoaded = ((recommededCommunications != null) && (recommededCommunications.size() > 0));
        }
        return isLoaded;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            RecyclerView.ViewHolder vh = null;
            if (viewType == FEED_VIEW) {
                View view = LayoutInflater.from(context).inflate(R.layout.webcast_item_layout, parent, false);
                vh = new FeedViewHolder(view);
            } else if (viewType == HEADER_VIEW) {
                View view = LayoutInflater.from(context).inflate(R.layout.status_header, parent, false);
                vh = new HeaderViewHolder(view);
            } else if (viewType == FOOTER_VIEW) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
                vh = new FooterViewHolder(view);
            } else {
                DiagnosisManager.ReportError(getClass().getSimpleName() + "unsuported view type", null, context);
            }
            return vh;
        } catch (final Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "onCreateViewHolder", e, context);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        try {
            if (viewHolder instanceof FeedViewHolder) {
                bindFeedViewHolder(viewHolder, position);
            } else if (viewHolder instanceof HeaderViewHolder) {
                sectionHeaderPosition = position;
                bindHeaderViewHolder(viewHolder, position);
            } else if (viewHolder instanceof FooterViewHolder) {
                bindFooterViewHolder(viewHolder, position);
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "onBindViewHolder", e, context);
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            Object item = communications.get(position);
            if (item instanceof HeaderViewModel) {
                return HEADER_VIEW;
            } else if (item instanceof BTCommunication) {
                return FEED_VIEW;
            } else if (item instanceof FooterViewModel) {
                return FOOTER_VIEW;
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "getItemViewType", e, context);
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Returns the flat list size, which counts headers and footers as well as communications.
        try {
            return communications.size();
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "getItemCount", e, context);
        }
        return -1;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Row holder for one communication; the image height is fixed once per holder, not per bind.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout feedView;
        private NetworkImageView communicationImage;
        private TextView communicationTitle;
        private TextView communicationDate;
        private TextView communicationTime;
        private ImageView optionsImageButton;
        private TextView statusText;
        private TextView calender;

        public FeedViewHolder(View itemView) {
            super(itemView);
            feedView = (LinearLayout) itemView.findViewById(R.id.webcast_item_feed);
            communicationImage = (NetworkImageView) itemView.findViewById(R.id.thumb);
            float padding = Utility.dipToPixels(22.0F);
            // 16:9 image height for the available width
            int h = (int) ((Utility.getScreenWidth() - padding) * 0.5625);
            // The height fits a 16:9 image to the screen width less the 22dp padding. Example: a
            // 1080-pixel width with 66 pixels of padding gives (1080 − 66) × 0.5625 = 570.375, cut
            // to 570.
            communicationImage.getLayoutParams().height = h;
            communicationImage.requestLayout();
            communicationImage.setDefaultImageResId(R.drawable.noimage);
            communicationDate = (TextView) itemView.findViewById(R.id.txtSubTitle);
            communicationTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            communicationTime = (TextView) itemView.findViewById(R.id.txt_feed_length);
            optionsImageButton = (ImageView) itemView.findViewById(R.id.feed_more_options);
            statusText = (TextView) itemView.findViewById(R.id.txtSubTitleLive);
            calender = (TextView) itemView.findViewById(R.id.calender);
        }
    }

    /**
     * Holds the title text of an in-list section header; the same text id is looked up in the
     * sticky header layout by bindHeaderData.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView statusHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            statusHeader = (TextView) itemView.findViewById(R.id.status_header_text);
        }
    }

    /**
     * Holds both footer widgets; bindFooterViewHolder decides which one, if any, is visible.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    /**
     * Builds a new PopupMenu on every tap, anchored to the row's options button, and keeps it in
     * popupMenu. PopupMenuManager trims the menu to the options valid for this communication
     * before it is shown.
     */
    private void getPopupMenu(final FeedViewHolder feedViewHolder, final BTCommunication currentCommunication) {
        try {
            popupMenu = new PopupMenu(context, feedViewHolder.optionsImageButton);
            popupMenu.getMenuInflater().inflate(R.menu.feed_popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        // The shared PopupMenuManager action runs first and the listener hears
                        // about it afterwards; if either throws, the error is reported and a
                        // dialog asks the user to try again.
                        PopupMenuManager.actionOnMenuItemSelected(menuItem, currentCommunication, context);
                        listener.onOptionsClick(currentCommunication, menuItem);
                    } catch (final Exception e) {
                        DiagnosisManager.ReportError(getClass().getSimpleName() + "Menu item action failed", e, context);
                        Utility.showDialogWithOptions(context, "MelteLin", "Error occurred while performing selected action. Please Try Again.", "Ok", null, null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // False tells PopupMenu the selection was not handled.
                        return false;
                    }
                    return true;
                }
            });
            PopupMenuManager.getValidMenuOptions(popupMenu, currentCommunication, false);
            popupMenu.show();
        } catch (final Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "popup menu failed", e, context);
        }
    }

    /**
     * Positions come from getItemViewType, so the item here is a HeaderViewModel and the cast
     * holds.
     */
    private void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HeaderViewModel headerViewModel = (HeaderViewModel) communications.get(position);
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        headerViewHolder.statusHeader.setText(headerViewModel.getHeaderText());
    }

    /**
     * Footers do different things by section: live and recorded request the next page as soon as
     * they are bound, which usually means scrolled into view, while upcoming and recommended show
     * a tappable link.
     */
    private void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FooterViewModel footerViewModel = (FooterViewModel) communications.get(position);
        final FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
        // Both widgets are hidden first because holders are recycled, and a footer may come from a
        // row that had a visible link or spinner.
        footerViewHolder.footerText.setVisibility(View.GONE);
        footerViewHolder.progressBar.setVisibility(View.GONE);
        switch (footerViewModel.communicationStatus) {
            case live:
                // Only a true answer shows the spinner; otherwise the footer stays blank.
                if (hasMoreLive) {
                    boolean shouldLoadNextLiveWebinars = notifyLoadNextLiveWebinars();
                    if (shouldLoadNextLiveWebinars) {
                        footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case recorded:
                if (hasMoreRecorded) {
                    boolean shouldLoadNextRecordedWebinars = notifyLoadNextRecordedWebinars();
                    if (shouldLoadNextRecordedWebinars) {
                        footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        footerViewHolder.progressBar.setVisibility(View.GONE);
                    }
                }
                break;
            case upcoming:
                // The link text, color and click handler are set on every bind so a recycled
                // footer never keeps a handler from another section.
                if (hasMoreUpcoming) {
                    footerViewHolder.footerText.setText("Load more upcoming");
                    footerViewHolder.footerText.setVisibility(View.VISIBLE);
                    footerViewHolder.footerText.setTextColor(context.getResources().getColor(R.color.primary_theme_color));
                    footerViewHolder.footerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                boolean shouldLoadMoreUpcomingWebinars = notifyLoadMoreUpcomingWebinarsClick();
                                // The link is swapped for the spinner only when the host accepts
                                // the request; a false answer leaves the link showing for another
                                // tap.
                                if (shouldLoadMoreUpcomingWebinars) {
                                    footerViewHolder.footerText.setVisibility(View.GONE);
                                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                DiagnosisManager.ReportError(getClass().getSimpleName() + ":: load more upcoming failed", e, context);
                            }
                        }
                    });
                }
                break;
            case processing:
                // Shown only while the last recommended page added new items, as set in
                // setRecommendedCommunications.
                if (hasMoreRecommended) {
                    footerViewHolder.footerText.setText("See more recommendations");
                    footerViewHolder.footerText.setVisibility(View.VISIBLE);
                    footerViewHolder.footerText.setTextColor(context.getResources().getColor(R.color.primary_theme_color));
                    footerViewHolder.footerText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                boolean shouldLoadNextRecommendedWebinars = notifyLoadNextRecommendedWebinars();
                                if (shouldLoadNextRecommendedWebinars) {
                                    footerViewHolder.footerText.setVisibility(View.GONE);
                                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                DiagnosisManager.ReportError(getClass().getSimpleName() + ":: load more recommendations failed", e, context);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds one communication row: click handlers for the row and its options button, the image,
     * texts and the LIVE marker.
     */
    private void bindFeedViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BTCommunication btCommunication = (BTCommunication) communications.get(position);
        final FeedViewHolder feedViewHolder = (FeedViewHolder) viewHolder;
        if (feedViewHolder.optionsImageButton != null) {
            feedViewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        getPopupMenu(feedViewHolder, btCommunication);
                    } catch (Exception e) {
                        DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed options", e, "Unable to show feed options. Something went wrong.", context);
                    }
                }
            });
        }
        feedViewHolder.feedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The row click tags the communication with a campaign value before the
                    // listener gets it, so the listener sees that value.
                    btCommunication.setUtmCampaign("knowledge-feed");
                    notifyFeedClicked(btCommunication);
                } catch (Exception e) {
                    DiagnosisManager.ReportErrorWithPrompt(getClass().getSimpleName() + "::onClick Feed", e, "Unable to show feed details. Something went wrong.", context);
                }
            }
        });
        if (btCommunication != null) {
            ImageLoader imageLoader = MyVolley.getImageLoader();
            // Clearing the URL first drops any image still loading for the communication this
            // recycled row showed before.
            feedViewHolder.communicationImage.setImageUrl(null, imageLoader);
            // The preview image wins over the thumbnail; an empty or null URL moves on to the next
            // choice, and with neither the default placeholder is shown.
            if (btCommunication.getPreviewImageURL() != null && !btCommunication.getPreviewImageURL().equals("")) {
                feedViewHolder.communicationImage.setErrorImageResId(R.drawable.noimage);
                feedViewHolder.communicationImage.setImageUrl(btCommunication.getPreviewImageURL(), imageLoader);
            } else if (btCommunication.getThumbnailURL() != null && !btCommunication.getThumbnailURL().equals("")) {
                feedViewHolder.communicationImage.setErrorImageResId(R.drawable.noimage);
                feedViewHolder.communicationImage.setImageUrl(btCommunication.getThumbnailURL(), imageLoader);
            } else {
                feedViewHolder.communicationImage.setDefaultImageResId(R.drawable.noimage);
            }
            // The icon font is read from assets on every bind and applied to the calendar glyph
            // text.
            Typeface font = Typeface.createFromAsset(context.getAssets(),
                    "font_awesome.ttf");
            feedViewHolder.calender.setTypeface(font);
            feedViewHolder.calender.setText(context.getString(R.string.font_awesome_calender));
            feedViewHolder.communicationTitle.setText(btCommunication.getTitle());
            feedViewHolder.communicationTime.setText(ToolsUtil.formatTimeInStrings(ToolsUtil.toConvertTime(btCommunication.getDuration())));
            feedViewHolder.communicationDate.setText(Utility.getDisplayDate(btCommunication));
            // The live status label is shown for live communications only and hidden otherwise,
            // which also resets recycled rows.
            if (btCommunication.getStatusCode() == BTCommunication.CommunicationStatus.live) {
                feedViewHolder.statusText.setVisibility(View.VISIBLE);
            } else {
                feedViewHolder.statusText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        int headerPosition = 0;
        try {
            int position = itemPosition;
            do {
                if (this.isHeader(position)) {
                    headerPosition = position;
                    break;
                }
                // The loop body runs before the bound check, so position itemPosition itself is
                // always tested first, even when it is 0.
                position -= 1;
            } while (position >= 0);
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::getHeaderPositionForItem", e, context);
        }
        return headerPosition;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        try {
            TextView headerText = (TextView) header.findViewById(R.id.status_header_text);
            if (communications != null && !communications.isEmpty() && communications.get(headerPosition) instanceof HeaderViewModel) {
                HeaderViewModel headerViewModel = (HeaderViewModel) communications.get(headerPosition);
                headerText.setText(headerViewModel.getHeaderText());
            }
        } catch (Exception e) {
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::bindHeaderData", e, context);
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        try {
            if (communications != null && !communications.isEmpty() && communications.get(itemPosition) instanceof HeaderViewModel) {
                return true;
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
            DiagnosisManager.ReportError(getClass().getSimpleName() + "::isHeader", e, context);
        }
        return false;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.status_header_decoration;
    }

    /**
     * Empties all four section lists but leaves the flat list and the screen unchanged until
     * refreshList or updateList runs; the next set call for a section adds a fresh header.
     */
    public void clearAll() {
        liveCommunications.clear();
        upcomingCommunications.clear();
        recordedCommunications.clear();
        recommededCommunications.clear();
    }

    private int sectionHeaderPosition;

    /**
     * Marker item for the end of a section; its status tells bindFooterViewHolder which paging
     * action to offer.
     */
    public class FooterViewModel {
        private BTCommunication.CommunicationStatus communicationStatus;

        public FooterViewModel(BTCommunication.CommunicationStatus communicationStatus) {
            this.communicationStatus = communicationStatus;
        }
    }

    /**
     * Marker item for the start of a section; its text is shown both in the list row and in the
     * sticky header.
     */
    public class HeaderViewModel {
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
}
