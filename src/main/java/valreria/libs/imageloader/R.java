package valreria.libs.imageloader;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837745;
	}

	public static final class string {
		public static final int app_name = 2131230793;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131361795;
		public static final int MyTheme = 2131361968;
	}

}
