package ace.game.ui;

public final class R {
	public static final class color {
		public static final int black=0x7f050000;
		public static final int red=0x7f050002;
		public static final int white=0x7f050001;
	}
	public static final class drawable {
		public static final int bg1=0x7f020000;
		public static final int bg2=0x7f020001;
		public static final int bg3=0x7f020002;
		public static final int bg4=0x7f020003;
		public static final int chk=0x7f020004;
		public static final int icon=0x7f020005;
		public static final int lgbt0=0x7f020006;
		public static final int lgbt1=0x7f020007;
		public static final int uclogo=0x7f020008;
	}
	public static final class attr {
	}
	public static final class string {
		public static final int app_name=0x7f040000;
		public static final int ver=0x7f040001;
		public static final int login_note=0x7f040002;
	}
	public static final class id {
		public static final int imageView1=0x7f060001;
		public static final int imageView2=0x7f060002;
		public static final int relativeLayout_login=0x7f060000;
		public static final int bt_quit=0x7f060006;
		public static final int uid=0x7f060007;
		public static final int upw=0x7f060008;
		public static final int server=0x7f060009;
		public static final int bt_empty=0x7f06000c;
		public static final int relativeLayout1=0x7f06000d;
		public static final int button1=0x7f06000e;
		public static final int button2=0x7f06000f;
		public static final int button3=0x7f060010;
		public static final int button4=0x7f060011;
		public static final int relativeLayout2=0x7f060012;
		public static final int bt_acept=0x7f060013;
		public static final int text_mission=0x7f060014;
		public static final int textView1=0x7f060005;
		public static final int textView2=0x7f06000a;
		public static final int bt_login=0x7f06000b;
		public static final int bt_help=0x7f060003;
		public static final int bt_ut=0x7f060004;
	}
	public static final class layout {
		public static final int login=0x7f030000;
		public static final int menu_mission=0x7f030001;
	}
}
