/*
 * RecyclerView adapter for search results, with one extra footer row after the results. The
 * results list comes from the query's result and is replaced each time the executer reports a
 * finished request. When the footer's type is asked for and no request is running, the next page
 * of the query is requested; the footer's spinner shows only while the network is up and the
 * executer reports a next page. Tapping a result tags it with campaign fields and passes it to the
 * click listener. The options button opens a popup menu whose chosen item is handled by
 * PopupMenuManager and then also passed on.
 */
package com.meltelin.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.meltelin.GlobalSearch.BTSearchQuery;
import com.meltelin.GlobalSearch.BTSearchQueryExecuiter;
import com.meltelin.Helper.DiagnosisManager;
import com.meltelin.Helper.PopupMenuManager;
import com.meltelin.Helper.Utility;
import com.meltelin.R;
import com.meltelin.db.model.BTCommunication;
import com.meltelin.volley.MyVolley;
import com.midenex.utils.ToolsUtil;

import java.util.List;

/**
 * Product Global Search adapter
 */

public class SearchFeedsAdapter extends RecyclerView.Adapter implements BTSearchQueryExecuiter.AWSExecuiterListener {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int SEARCH_FEED = 1001;
    private final int FOOTER_VIEW = 1002;
    private Activity context;
    /**
     * Set once the executer refuses to load another page.
     */
    private boolean loadingComplete;
    private OnSearchFeedClick searchFeedClickListener;
    private BTSearchQueryExecuiter btSearchQueryExecuiter;
    private BTSearchQuery query;
    /**
     * Read from the query's result at construction and swapped in onRequestFinish; the footer's
     * position is always its size.
     */
    private List<BTCommunication> searchedFeedsList;
    private PopupMenu popupMenu;

    public interface OnSearchFeedClick {
        void onSearchFeedClick(BTCommunication searchedCommunication);

        void onOptionsClick(BTCommunication searchedCommunication, MenuItem item);
    }

    public SearchFeedsAdapter(Activity context, BTSearchQuery query) {
        this.query = query;
        this.context = context;
        searchedFeedsList = query.getResult().getResult();
        btSearchQueryExecuiter = new BTSearchQueryExecuiter();
        btSearchQueryExecuiter.setListener(this);
    }

    public void setSearchFeedClickListener(OnSearchFeedClick searchFeedClickListener) {
        this.searchFeedClickListener = searchFeedClickListener;
    }

    public void clearResults() {
        searchedFeedsList.clear();
        notifyDataSetChanged();
    }

    private void notifySearchClicked(BTCommunication communication) {
        if (searchFeedClickListener != null)
            searchFeedClickListener.onSearchFeedClick(communication);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The results layout serves other screens too; its header part is hidden in every bind
        // below.
        if (viewType == SEARCH_FEED) {
            View view = LayoutInflater.from(context).inflate(R.layout.webcast_item_layout, parent, false);
            return new SearchFeedViewHolder(view);
        } else if (viewType == FOOTER_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof SearchFeedViewHolder) {
                final SearchFeedViewHolder viewHolder = (SearchFeedViewHolder) holder;
                // Positions below the list size are results; the footer position never reaches
                // this branch.
                final BTCommunication feed = searchedFeedsList.get(position);

                viewHolder.headerView.setVisibility(View.GONE);

                if (feed != null) {
                    // The calendar glyph comes from an icon font in assets, loaded on each bind.
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "font_awesome.ttf");
                    viewHolder.calender.setTypeface(font);
                    viewHolder.calender.setText(context.getString(R.string.font_awesome_calender));

                    viewHolder.webcastTitle.setText(feed.getTitle());
                    viewHolder.webcastDate.setText(Utility.getDisplayDate(feed));
                    long[] dd = ToolsUtil.toConvertTime(feed.getDuration());
                    // The duration is shown in minutes, or in seconds when the minute part is
                    // zero.
                    viewHolder.webcastTime.setText(formatTimeInStrings(dd));

                    //To show status text on the top left corner of live webcasts.
                    if (feed.getStatusCode() == BTCommunication.CommunicationStatus.live) {
                        viewHolder.statusText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.statusText.setVisibility(View.GONE);
                    }

                    viewHolder.webcastImage.setErrorImageResId(R.drawable.noimage);
                    viewHolder.webcastImage.setDefaultImageResId(R.drawable.noimage);
                    // A new listener is set on each bind, so a recycled holder acts on the feed
                    // bound last.
                    viewHolder.optionsImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                getPopupMenu(viewHolder, feed);
                            } catch (Exception e) {
                                DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onClick Feed options :: SearchFeedAdapter", e
                                        , "Unable to show feed options. Something went wrong.", context);
                            }
                        }
                    });


                    String imageUrl = feed.getPreviewImageURL();
                    ImageLoader imageLoader = MyVolley.getImageLoader();
                    // A recycled holder may still carry the last feed's image, so its URL is
                    // cleared and the placeholder shown before any new load.
                    viewHolder.webcastImage.setImageUrl(null, imageLoader);
                    viewHolder.webcastImage.setImageResource(R.drawable.noimage);
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        viewHolder.webcastImage.setImageUrl(imageUrl, imageLoader);
                    } else {
                        viewHolder.webcastImage.setImageResource(R.drawable.noimage);
                    }

                    viewHolder.searchedFeedContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                feed.setUtmCampaign("webcasts-search-results-feed");
                                feed.setUtmContent(query.getQuery());
                                // The position is read at tap time, not bind time, and made
                                // one-based: the first result becomes "search-result-1".
                                String term = String.format("search-result-%s", (holder.getBindingAdapterPosition() + 1));
                                feed.setUtmTerm(term);
                                notifySearchClicked(feed);
                            } catch (Exception e) {
                                DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onClick Feed :: SearchFeedAdapter", e
                                        , "Unable to show feed details. Something went wrong.", context);
                            }
                        }
                    });
                }
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                footerViewHolder.progressBar.setIndeterminate(true);
                // The spinner shows only when the network is up and the executer says another page
                // can be loaded.
                if (Utility.isNetworkAvailable(context)) {
                    if (!btSearchQueryExecuiter.isLoadNextPage()) {
                        footerViewHolder.progressBar.setVisibility(View.GONE);
                    } else {
                        footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            DiagnosisManager.ReportErrorWithPrompt(this.getClass().getSimpleName() + "::onBindViewHolder", e, context);

        }
    }

    /**
     * Prints only the first element with "m " when it is nonzero, else the second with "s ": {5,
     * 12} gives "5m " and {0, 45} gives "45s ", trailing space kept.
     */
    String formatTimeInStrings(long[] longs) {
        StringBuilder str = new StringBuilder();
        if (longs[0] != 0) {
            str.append(longs[0]);
            str.append("m ");
        } else {
            str.append(longs[1]);
            str.append("s ");
        }
        return String.valueOf(str);
    }

    @Override
    public int getItemCount() {
        // One more than the result count for the footer, so an empty list still shows a footer at
        // position 0 and so still starts a load.
        return searchedFeedsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Asking for the footer's type starts the next page load as a side effect; the
            // isRunning check keeps repeated type queries from starting overlapping requests.
            if (isPositionFooter(position)) {
                if (!btSearchQueryExecuiter.isRunning())
                    loadNextSearchedFeeds();
                return FOOTER_VIEW;
            }
            return SEARCH_FEED;
        } catch (Exception e) {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::getItemViewType", e, context);
        }
        return -1;
    }


    private void loadNextSearchedFeeds() {
        // A false return means no page was started, which marks loading as complete.
        boolean isPageLoaded = btSearchQueryExecuiter.loadNextPage(query);
        if (!isPageLoaded)
            loadingComplete = true;
    }


    private boolean isPositionFooter(int position) {
        return position == searchedFeedsList.size();
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFinish(BTSearchQuery query) {
        try {
            // The query returned by the executer replaces the stored one, so later page loads and
            // click tags use it.
            this.query = query;
            // If the result or its list is missing the old list is kept, but the view is still
            // refreshed so the footer is rebound.
            if (this.query.getResult() != null && this.query.getResult().getResult() != null) {
                searchedFeedsList = this.query.getResult().getResult();
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onRequestFinish", e, context);
        }
    }

    @Override
    public void onRequestFailure(BTSearchQuery query, int code, String errorData) {
        // Failures are only reported; the list and footer are left as they were.
        DiagnosisManager.ReportError(this.getClass().getSimpleName() + "::onRequestFailure, errorCode:" + code, null, context, code);
    }

    void getPopupMenu(SearchFeedViewHolder holder, final BTCommunication currentCommunication) {
        // A new menu is built on every tap, anchored to that row's options button.
        popupMenu = new PopupMenu(context, holder.optionsImageButton);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.feed_popup_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    // The shared menu handler runs first; the click listener is told only if it
                    // did not throw.
                    PopupMenuManager.actionOnMenuItemSelected(item, currentCommunication, context);
                    searchFeedClickListener.onOptionsClick(currentCommunication, item);
                    return true;
                } catch (Exception ee) {
                    DiagnosisManager.ReportError("Menu item action failed", ee, context);
                    Utility.showDialogWithOptions(context, "MelteLin",
                            "Error occurred while performing selected action. Please Try Again.", "Ok", null, null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                }
                return false;
            }
        });

        // Menu items are adjusted for this communication before the menu is shown.
        PopupMenuManager.getValidMenuOptions(popupMenu, currentCommunication, false);
        popupMenu.show();
    }

    public void setLoadingComplete(boolean loadingComplete) {
        this.loadingComplete = loadingComplete;
    }

    public List<BTCommunication> getSearchedFeedsList() {
        return searchedFeedsList;
    }

    public class SearchFeedViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageView webcastImage;
        private TextView webcastTitle;
        private TextView webcastDate;
        private TextView webcastDescription;
        private TextView statusText;
        private TextView calender;
        private TextView webcastTime;
        private LinearLayout headerView;
        private ImageView optionsImageButton;
        private LinearLayout searchedFeedContainer;

        public SearchFeedViewHolder(View itemView) {
            super(itemView);
            webcastImage = (NetworkImageView) itemView.findViewById(R.id.thumb);
            // The thumbnail height is set to 16:9 of the screen width less 22dp: a 1080px screen
            // where 22dp is 66px gives 1014 * 0.5625 = 570px.
            float margin = Utility.dipToPixels(22);
            int widthSpec = Utility.getScreenWidth();
            float width = widthSpec - margin;
            int height = (int) (width * 0.5625);//9.0/16.0
            webcastImage.getLayoutParams().height = height;
            webcastImage.requestLayout();
            webcastDate = (TextView) itemView.findViewById(R.id.txtSubTitle);
            webcastTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            searchedFeedContainer = (LinearLayout) itemView.findViewById(R.id.webcast_item_feed);
            optionsImageButton = (ImageView) itemView.findViewById(R.id.feed_more_options);
            webcastTime = (TextView) itemView.findViewById(R.id.txt_feed_length);
            statusText = (TextView) itemView.findViewById(R.id.txtSubTitleLive);
            calender = (TextView) itemView.findViewById(R.id.calender);
            headerView = (LinearLayout) itemView.findViewById(R.id.ada_recommendation_view);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public FooterViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
            // The spinner starts visible; onBindViewHolder then shows or hides it from network and
            // paging state.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
