package com.meltelin.GlobalSearch;

import com.meltelin.Constants;

/**
 * Settings of a global search. The values of SearchResultOrder and SearchResultStats go into the
 * search URL (rank and facet); CurrentState values are the ones BTGlobalSearchFragment switches on.
 */
public class BTGlobalSearchEnums {

    /**
     * What the hits are fetched as; Feed hits are loaded through FeedsDetailsService.
     */
    public enum SearchEntityType { Feed }

    /**
     * Facet counted with the hits.
     */
    public enum SearchResultStats {
        FeedKeywords(Constants.GLOBAL_SEARCH.AWS_KEYWORDS);

        private final String value;

        SearchResultStats(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Rank expression; the leading "-" sorts by descending relevance.
     */
    public enum SearchResultOrder {
        /**
         * The "-" is part of the value itself, so getValue returns the rank exactly as it goes
         * into the URL.
         */
        CommunicationRelevance("-" + Constants.GLOBAL_SEARCH.AWS_WEBCAST_RELEVANCE);

        private final String value;

        SearchResultOrder(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Which communications are searched; Any adds no filter to the query.
     */
    public enum SearchResultSegment { CommunicationAny }

    /**
     * Each state carries a fixed number. Switch on getValue rather than ordinal, which starts at 0
     * and shifts if the constants are reordered.
     */
    public enum CurrentState {
        FeatureWebCast(1), ActiveSearchResult(2);

        private final int value;

        CurrentState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
