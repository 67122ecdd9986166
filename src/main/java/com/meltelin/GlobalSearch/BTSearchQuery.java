package com.meltelin.GlobalSearch;

import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.db.model.BTCommunication;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A global search: the text and options sent to the search host, the record to start the next
 * page from, and the result loaded so far. Two queries are equal when the text and options match;
 * the start and the result are left out.
 */
public class BTSearchQuery {
    private String query;
    private Set<String> returnFieldsList;
    private BTGlobalSearchEnums.SearchResultOrder order;
    private BTGlobalSearchEnums.SearchResultSegment segment;
    private BTGlobalSearchEnums.SearchEntityType entityType;
    private BTGlobalSearchEnums.SearchResultStats stats;
    /**
     * Zero until a page has been read; the executer resets it to 0 for every first page.
     */
    private int start;
    /**
     * Null until the first page of a search has been read.
     */
    private Result result;

    /**
     * The webinars found for a query. The list is kept and appended to page by page, so adapters
     * may hold on to it.
     */
    public static class Result {
        /**
         * Results older than this are dropped by the search screen when it is shown again.
         */
        private static final long EXPIRY_TIME = 5 * HttpRequestQueue.MILLI_SECONDS_FOR_A_MINUTE;

        /**
         * Expiry counts from when this Result was made, not from the last page added to it.
         */
        private final long createdTime = System.currentTimeMillis();
        /**
         * Never replaced, only appended to.
         */
        private final List<BTCommunication> result = new ArrayList<BTCommunication>();
        private int found;

        public boolean isExpired() {
            // An age of exactly EXPIRY_TIME is not yet expired.
            return System.currentTimeMillis() - createdTime > EXPIRY_TIME;
        }

        public List<BTCommunication> getResult() {
            return result;
        }

        /**
         * Number of hits the search host reports for the whole query.
         */
        public int getFound() {
            return found;
        }

        public void setFound(int found) {
            this.found = found;
        }
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Set<String> getReturnFieldsList() {
        return returnFieldsList;
    }

    public void setReturnFieldsList(Set<String> returnFieldsList) {
        this.returnFieldsList = returnFieldsList;
    }

    public BTGlobalSearchEnums.SearchResultOrder getOrder() {
        return order;
    }

    public void setOrder(BTGlobalSearchEnums.SearchResultOrder order) {
        this.order = order;
    }

    public void setSegment(BTGlobalSearchEnums.SearchResultSegment segment) {
        this.segment = segment;
    }

    public void setEntityType(BTGlobalSearchEnums.SearchEntityType entityType) {
        this.entityType = entityType;
    }

    public BTGlobalSearchEnums.SearchResultStats getStats() {
        return stats;
    }

    public void setStats(BTGlobalSearchEnums.SearchResultStats stats) {
        this.stats = stats;
    }

    /**
     * Offset of the first hit of the next page to ask for.
     */
    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public boolean equals(Object other) {
        // Subclasses match too, and null gives false.
        if (!(other instanceof BTSearchQuery)) {
            return false;
        }
        BTSearchQuery searchQuery = (BTSearchQuery) other;
        // Sets compare by content, so the order of the return fields does not matter.
        return Objects.equals(query, searchQuery.query) && Objects.equals(returnFieldsList, searchQuery.returnFieldsList)
                && order == searchQuery.order && segment == searchQuery.segment
                && entityType == searchQuery.entityType && stats == searchQuery.stats;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. The setters change the hash, so a query must not be
        // changed while it is a key in a hash set or map.
        return Objects.hash(query, returnFieldsList, order, segment, entityType, stats);
    }
}
