/*
 * Groups the app's fixed values into nested interfaces by purpose: notification ids, intent
 * actions, activity request codes, list types, Intercom keys, search endpoint parts and parameter
 * names, UTM tracking parameters, and caller-screen codes. Interface fields are implicitly public
 * static final, so each entry is a constant. The Intercom pair is read by App.initIntercomStack.
 */
package com.meltelin;

public class Constants {

    /**
     * 101 and 102 also appear in REQUEST_CODE, so the two groups must not be used as one id space.
     */
    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
        public static int FORGROUND_AUDIO_SERVICE = 102;
    }

    public interface ACTION {
        public static String MAIN_ACTION = "com.player.knowledge.action.main";
        public static String PLAY_ACTION = "com.player.knowledge.action.play";
        public static String STARTFOREGROUND_ACTION = "com.player.knowledge.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.player.knowledge.action.stopforeground";
    }

    /**
     * NONE is 999, which keeps it apart from the real codes 101 and 102.
     */
    public interface REQUEST_CODE {
        public static int NONE = 999;
        public static int DETAILS_ACTVITY__REQUEST_CODE = 101;
        public static int SURVEY_ACTVITY_REQUEST_CODE = 102;
    }
    /**
     * The WEBINAR value, ALL_WEBINAR_STATUS, does not match the constant's name; callers get the
     * value, not the name.
     */
    public interface LIST_TYPE {
        public static String UPCOMING = "UPCOMING";
        public static String LIVE_RECORDED = "LIVE_RECORDED";
        public static String CHANNEL = "CHANNEL";
        public static String WEBINAR ="ALL_WEBINAR_STATUS";
    }

    public interface INTERCOM {
        String INTERCOM_APPLICATION_KEY = "YOUR_INTERCOM_API_KEY";
        String INTERCOM_APP_ID = "YOUR_INTERCOM_APP_ID";
    }
    /**
     * AWS_SCHEMA, a domain and AWS_BASE_URL are joined to form the endpoint, and the keys below
     * are query parameter names. RECORDS_SIZE is a string so it can go straight into a query.
     */
    public interface GLOBAL_SEARCH {

        String AWS_SCHEMA = "https://";
        String AWS_DOMAIN = "search-domain.example";
        String AWS_DOMAIN_PROD = "";
        String AWS_VERSION = "";
        String AWS_BASE_URL = "search-api.example/search-service";
        String AWS_QUERY_URI = "/search";
        String RECORDS_SIZE = "20";

        String AWS_PROMOTED = "promoted";
        String AWS_TITLE = "title";
        String AWS_DESCRIPTION = "description";
        String AWS_SIZE = "size";
        String AWS_START = "start";
        String AWS_RANK = "rank";
        String AWS_RATING = "rating";
        String AWS_KEYWORDS = "keywords";
        String AWS_FACET = "facet";
        String AWS_WEBCAST_RELEVANCE = "webcast_relevance";
        String AWS_BQ = "bq";
        String AWS_DURATION = "duration";
        String AWS_VIEWINGS = "number_viewings";
        String AWS_Q = "q";
        String AWS_ENTRYTIME = "entrytime";
        String AWS_RETURN_FIELDS = "return-fields";
        String AWS_ID = "id";
    }

   public interface UTM_PAYLOAD_PARAMETER {

        String  UTM_SOURCE_KEY= "utm_source";
        String  UTM_SOURCE_VALUE = "meltelin-portal";
        String  UTM_SOURCE_VALUE_MELTELIN_SHARING = "meltelin-sharing";

        String UTM_MEDIUM_KEY= "utm_medium";
        String UTM_MEDIUM_VALUE = "app";

        String UTM_TERM_KEY= "utm_term";
        /**
         * Filled in with String.format; for example, a value of 3 gives "search-result-3".
         */
        String UTM_TERM_VALUE = "search-result-%s";
        String UTM_CONTENT_KEY= "utm_content";
        //utm_content will have dynamic content

        String UTM_CAMPAIGN_KEY= "utm_campaign";
        String  UTM_CAMPAIGN_VALUE_WEBCASTS_SEARCH_RESULTS_FEED = "webcasts-search-results-feed";;
        String  UTM_CAMPAIGN_VALUE_CHANNEL_FEED = "channel-feed";
        String  UTM_CAMPAIGN_VALUE_KNOWLEDGE_FEED = "knowledge-feed";
        String  UTM_CAMPAIGN_VALUE_LINKSHARE = "linkshare";

    }
    /**
     * Identifies which screen started a request, using codes 0 to 3.
     */
    public interface REQUEST_FROM {
        public static int NAVIGATION_ACTVITY = 0;
        public static int DETAILS_ACTVITY = 1;
        public static int SUBSCRIBED_CHANNEL_ACTVITY = 2;
        public static int CHANNELS_DETAIL_ACTVITY = 3;
    }
}
