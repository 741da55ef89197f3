package com.ralsavik.pageslider;

public final class R {
    public static final class drawable {
        public static final int book_icon=0x7f02000c;
        public static final int bookmark_button=0x7f020010;
        public static final int ic_launcher=0x7f02006a;
        public static final int icon=0x7f020072;
        public static final int page_selection=0x7f02008d;
        public static final int page_slider=0x7f02008e;
        public static final int shape=0x7f0200c6;
        public static final int shape_droptarget=0x7f0200c7;
    }
    public static final class id {
        public static final int base=0x7f0700dd;
        public static final int bookmark_button=0x7f0700c4;
        public static final int gotoButton=0x7f0700c6;
        public static final int lowerLayout2=0x7f0700c3;
        public static final int number_container=0x7f0700df;
        public static final int number_text=0x7f070000;
        public static final int page_selector=0x7f0700e0;
        public static final int page_slider=0x7f0700bc;
        public static final int scroller=0x7f0700de;
    }
    public static final class layout {
        public static final int main=0x7f030031;
        public static final int slider_view=0x7f030048;
        public static final int test_layout=0x7f03004c;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello=0x7f050004;
        public static final int hello_world=0x7f050001;
    }
}
