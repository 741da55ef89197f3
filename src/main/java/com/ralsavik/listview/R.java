package com.ralsavik.listview;

public final class R {
    public static final class dimen {
        public static final int margin_extra_large=0x7f09000a;
        public static final int margin_large=0x7f090009;
        public static final int margin_medium=0x7f090008;
        public static final int margin_small=0x7f090006;
    }
    public static final class drawable {
        public static final int avatar_unknown=0x7f020005;
        public static final int button_selector=0x7f020020;
        public static final int cancel_search_icon=0x7f020026;
        public static final int cancel_search_icon_selector=0x7f020027;
        public static final int check_mark=0x7f02002f;
        public static final int close_button=0x7f020030;
        public static final int close_button_tapped=0x7f020031;
        public static final int icon=0x7f020072;
        public static final int left_button_alert_popup_selector=0x7f020075;
        public static final int pop_up_big_button=0x7f020093;
        public static final int pop_up_big_button_selector=0x7f020094;
        public static final int pop_up_button_big_active=0x7f020095;
        public static final int pop_up_button_left=0x7f020096;
        public static final int pop_up_button_right=0x7f020097;
        public static final int pop_up_button_tapped=0x7f020098;
        public static final int popup_alert_icon=0x7f020099;
        public static final int popup_heading_background=0x7f02009a;
        public static final int popup_lower_background=0x7f02009b;
        public static final int popup_middle=0x7f02009c;
        public static final int right_button_alert_popup_selector=0x7f0200b1;
        public static final int rounded_corner=0x7f0200b2;
        public static final int search_bar=0x7f0200b6;
        public static final int search_bar_bg=0x7f0200b7;
        public static final int search_icon=0x7f0200be;
    }
    public static final class id {
        public static final int Title=0x7f070011;
        public static final int button=0x7f0700db;
        public static final int checkMark=0x7f070091;
        public static final int editText=0x7f0700da;
        public static final int header=0x7f070092;
        public static final int imageView=0x7f07008f;
        public static final int leftButton=0x7f070014;
        public static final int linearLayout=0x7f070099;
        public static final int listView=0x7f07009a;
        public static final int middleBackground=0x7f070012;
        public static final int popupBodyText=0x7f070013;
        public static final int relativeLayout1=0x7f07008e;
        public static final int rightButton=0x7f070015;
        public static final int title=0x7f070090;
        public static final int titleLayout=0x7f070010;
    }
    public static final class layout {
        public static final int alert_popup=0x7f030012;
        public static final int item=0x7f030027;
        public static final int item_header=0x7f030028;
        public static final int listview_section_demo=0x7f03002e;
        public static final int main=0x7f030031;
        public static final int search_view=0x7f030046;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello=0x7f050004;
        public static final int hint=0x7f050043;
    }
    public static final class style {
        public static final int CustomDialogTheme=0x7f060001;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
