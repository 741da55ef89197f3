package com.ralsavik.textview;

public final class R {

    public static final class attr {
        public static final int fontFamily = 2130771968;
    }

    public static final class dimen {
        public static final int padding_large = 2131296259;
        public static final int padding_medium = 2131296257;
        public static final int padding_medium_large = 2131296258;
        public static final int padding_small = 2131296256;
    }

    public static final class drawable {
        public static final int ic_action_search = 2130837602;
        public static final int ic_launcher = 2130837610;
    }

    public static final class layout {
        public static final int activity_test = 2130903055;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int hello_world = 2131034113;
        public static final int menu_settings = 2131034114;
        public static final int title_activity_test = 2131034137;
    }

    public static final class styleable {
        public static final int LHTTextView_fontFamily = 0;
        public static final int[] LHTTextView = {2130771968};
    }
}
