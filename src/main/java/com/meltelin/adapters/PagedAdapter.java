/*
 * Base list adapter that shows results page by page and asks a listener for the next page once the
 * last row is drawn. Subclasses hold the items through newPageToAdd and clearCollection and build
 * rows in getTheView. The base class keeps only the number of the last page received and whether
 * more may follow. Callers feed each page back through manageNewPage, which records it, adds its
 * items and may at once ask for the next one.
 */
package com.meltelin.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class PagedAdapter<T> extends BaseAdapter {

    private PagingListener listener;
    private int pageSize;
    private int page;
    private int initialPage;
    /**
     * True only when the last page received held exactly pageSize items, so a shorter page ends
     * paging.
     */
    private boolean hasNextPage;
    private String tag;

    public interface PagingListener{
        public void latsItemLoaded(PagedAdapter adapter,int currentPage, int perPage, boolean theadVisible);

        public void latsPageLoaded(PagedAdapter adapter,int currentPage, int perPage);
    }

    protected PagedAdapter(int pageSize, int initPage) {
        this.pageSize = pageSize;
        this.initialPage = initPage;
        // One below the first page means nothing is loaded yet: isInit tests for this value, and
        // requests always ask for page + 1, so the first request asks for initPage.
        page = initPage - 1;
    }

    public int getInitialPage() {
        return initialPage;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public PagingListener getListener() {
        return listener;
    }

    public void setListener(PagingListener listener) {
        this.listener = listener;
    }

    public boolean isInit() {
        return page != (initialPage - 1);
    }

    public void clear() {
        page = initialPage - 1;
        clearCollection();
    }

    public void initialPage() {
        clear();
        listener.latsItemLoaded(this, page + 1, pageSize, true);
    }

    protected abstract void clearCollection();

    public void manageNewPage(int page, List<T> list) {
        //if already managed so return
        if (this.page == page)
            return;
        this.page = page;
        // With pageSize 20, a list of 7 gives false, so the listener hears the last page was
        // reached, the 7 items are still added, and getView stops asking for more.
        hasNextPage = (list.size() == pageSize);
        if (!hasNextPage)
            lastPageLoaded();
        if (list.size() != 0)
        newPageToAdd(list);
        notifyDataSetChanged();
        // If nothing is shown yet no row will ever be drawn, so getView could never ask for more;
        // the next page is requested directly.
        if (getCount() == 0 && hasNextPage)
            demandNextPage(hasNextPage);
    }

    protected abstract void newPageToAdd(List<T> list);

    protected abstract View getTheView(int position, View convertView, ViewGroup parent);

    public final View getView(int position, View convertView, ViewGroup parent) {
        View theView = getTheView(position, convertView, parent);
        // Drawing the final row is the trigger for the next page, and only while a listener is set
        // and the last page was full.
        if (listener != null && hasNextPage && position == getCount() - 1) {
            demandNextPage(hasNextPage);
        }
        return theView;
    }

    protected int getPositionsPerView() {
        return 1;
    }

    public void demandNextPage(boolean showThead) {
        listener.latsItemLoaded(this,page + 1, pageSize, showThead);
    }

    public void lastPageLoaded() {
        listener.latsPageLoaded(this,page + 1, pageSize);
    }

    public int getPage() {
        return page;
    }

    protected int getMeaningCount() {
        return getCount();

    }

}
