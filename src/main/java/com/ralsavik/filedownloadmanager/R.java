package com.ralsavik.filedownloadmanager;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837610;
        public static final int icon = 2130837618;
    }

    public static final class id {
        public static final int progressBar1 = 2131165244;
    }

    public static final class layout {
        public static final int activity_main = 2130903049;
        public static final int main = 2130903089;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int hello = 2131034116;
        public static final int hello_world = 2131034113;
    }
}
