package com.umeng.message.push;

public final class R {
    private R() {}

    public static final class color {
        public static final int upush_notification_content_color = 2131099887;
        public static final int upush_notification_title_color = 2131099888;

        private color() {}
    };

    public static final class id {
        public static final int upush_notification_app_name = 2131297557;
        public static final int upush_notification_banner = 2131297558;
        public static final int upush_notification_content = 2131297559;
        public static final int upush_notification_content_layout = 2131297560;
        public static final int upush_notification_date = 2131297561;
        public static final int upush_notification_large_iv = 2131297562;
        public static final int upush_notification_shade_iv = 2131297563;
        public static final int upush_notification_small_icon = 2131297564;
        public static final int upush_notification_title = 2131297565;
        public static final int upush_notification_top_layout = 2131297566;

        private id() {}
    };

    public static final class layout {
        public static final int upush_notification_banner_layout = 2131493111;
        public static final int upush_notification_shade_layout = 2131493112;

        private layout() {}
    };

    public static final class string {
        public static final int app_name = 2131755041;

        private string() {}
    };
}
