package com.example.cmplibrary;

public final class R {
    private R() {}
    public static final class id {
        private id() {}
        public static final int accept_all_btn = 2131296273;
        public static final int cancel_btn = 2131296411;
        public static final int description_scrollview = 2131296540;
        public static final int msg_body_tv = 2131296913;
        public static final int native_message_v6 = 2131296939;
        public static final int reject_all_btn = 2131297034;
        public static final int show_options_btn = 2131297098;
        public static final int title_tv = 2131297210;
    }

    public static final class layout {
        private layout() {}
        public static final int sample_native_message_v6 = 2131493103;
    }

    public static final class string {
        private string() {}
        public static final int agree_label = 2131820626;
        public static final int cancel_label = 2131820643;
        public static final int default_message_body = 2131820721;
        public static final int default_title = 2131820722;
        public static final int reject_all_label = 2131821029;
        public static final int show_options_label = 2131821033;
    }
}
