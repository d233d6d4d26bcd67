/*
 * Holds app-wide constants: alarm timing, preference names, related package names, a support URL,
 * a campaign string and network limits.
 */
package com.telsavan.batterysaver;

public class Config {
	public static boolean ASSERT_ENABLED = false;
	/**
	 * 3,600,000 ms, used by AlarmFunctions as the period for the notification alarm and the full
	 * bubble update.
	 */
	public static long PERIOD_FOR_SERVICE_RUN = 60 * 60 * 1000;//hour
	/**
	 * 60,000 ms, which AlarmFunctions turns into a 60-second first delay.
	 */
	public static long DELAY_BEFORE_FIRST_RUN = 60 * 1000;//1min
	public static String PREFERENCE_NAME = "global_pref";
	
	public static final String PREFERENCE_ARRAY_STOP_LIST_ARRAY_NAME = "stopList";
	public final static String PREFERENCE_ARRAY_STOP_LIST_PREF_KEY = "STOP_LIST";	
	public static String APP_LOCKER_PACKAGE_NAME = "com.telsavan.applocker";
	public static String DROID_BOOSTER_PACKAGE_NAME = "com.telsavan.droidbooster";
	public static String RECOMMENDED_FAMILY_PACKAGE = "com.telsavan";
	public static String TEAM_VIEWER_PACKAGE = "com.teamviewer.quicksupport.market";
	public static String ZOOM_SUPPORT_URL = "http://zoomsupport.com/db-buy-now-mobile?x-compid=";
	public static boolean	USE_WIDGET	= false;
	public final static String PREF_KEY_FORCE_STOPPER_ACTIVATED = "FORCE_STOPPER_ACTIVATED";
	public static final String CAMPAIGN = "utm_source = Highlyrecommended&utm_campaign = DroidBatterysaver";//NOT_TRANSLATABLE
	public static final int CONNECTION_TIMEOUT = 10000;//10 secs
	public static final int APP_WALL_ITEMS_MAX_COUNT_PER_CATEGORY_PER_NETWORK = 16;
}
