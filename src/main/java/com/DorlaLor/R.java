package com.DorlaLor;

public final class R {
    public static final class drawable {
        public static final int android_crying=0x7f020004;
        public static final int ic_action_search=0x7f020031;
        public static final int ic_launcher=0x7f020032;
    }
    public static final class layout {
        public static final int activity_main=0x7f030001;
        public static final int warning_dialog=0x7f030018;
    }
    public static final class menu {
        public static final int activity_main=0x7f0e0000;
    }
    public static final class string {
        public static final int app_name=0x7f080023;
        public static final int hello_world=0x7f080024;
        public static final int menu_settings=0x7f080025;
        public static final int title_activity_main=0x7f080026;
    }
    public static final class style {
        public static final int AppTheme=0x7f070005;
    }
    public static final class id {
		public static final int appIcon=0x7f0a006d;
		public static final int appblockname=0x7f0a006e;
		public static final int blockmethod=0x7f0a006c;
		public static final int delButt=0x7f0a0070;
		public static final int okButt=0x7f0a006f;
        public static final int imageView1=0x7f0a0057;
        public static final int menu_settings=0x7f0a0071;
        public static final int scrollView1=0x7f0a0050;
        public static final int textView1=0x7f0a0018;
        public static final int textView2=0x7f0a005f;
        public static final int textView3=0x7f0a0060;
    }
}
