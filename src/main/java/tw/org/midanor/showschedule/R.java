package tw.org.midanor.showschedule;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int icon_tab_hihd=0x7f020001;
        public static final int icon_tab_hihdx=0x7f020002;
        public static final int icon_tab_live=0x7f020003;
        public static final int icon_tab_livex=0x7f020004;
        public static final int icon_tab_now=0x7f020005;
        public static final int icon_tab_nowx=0x7f020006;
        public static final int icon_tab_pts=0x7f020007;
        public static final int icon_tab_ptsx=0x7f020008;
        public static final int welcome=0x7f020009;
    }
    public static final class id {
        public static final int btnPlayAgain=0x7f050001;
        public static final int imageView1=0x7f050003;
        public static final int textPlayAgain=0x7f050000;
        public static final int title=0x7f050004;
        public static final int webView=0x7f050002;
    }
    public static final class layout {
        public static final int live=0x7f030000;
        public static final int main=0x7f030001;
        public static final int show_table=0x7f030002;
        public static final int splash=0x7f030003;
        public static final int title=0x7f030004;
    }
    public static final class string {
        public static final int alertAboutDescription=0x7f040010;
        public static final int alertAboutTitle=0x7f04000f;
        public static final int alertNetDescription=0x7f04000e;
        public static final int alertNetTitle=0x7f04000d;
        public static final int app_name=0x7f040000;
        public static final int btnClose=0x7f040006;
        public static final int btnExit=0x7f040009;
        public static final int btnPlayAgain=0x7f040008;
        public static final int btnSetting=0x7f040007;
        public static final int calSelect=0x7f04000b;
        public static final int calToast=0x7f04000c;
        public static final int channelHiHD=0x7f040003;
        public static final int channelPTS=0x7f040002;
        public static final int live=0x7f040005;
        public static final int menuAbout=0x7f040012;
        public static final int nowPlay=0x7f040001;
        public static final int playAgainDescription=0x7f040011;
        public static final int stateLoading=0x7f04000a;
        public static final int titleString=0x7f040004;
    }
}
