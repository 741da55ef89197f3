package com.ralsavik.utility;

public final class R {

    public static final class drawable {
        public static final int icon = 2130837618;
    }

    public static final class layout {
        public static final int main = 2130903089;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int hello = 2131034116;
    }
}
