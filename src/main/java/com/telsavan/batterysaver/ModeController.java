/*
 * Stores per-mode device settings (Wi-Fi, Bluetooth, mobile data, sync, brightness and screen
 * timeout) and pushes the chosen mode's settings onto the device. Each setting is kept in
 * preferences under a base key plus the mode's ordinal, and the public DEFAULT_VALUE fields are
 * the fallbacks when nothing is stored. applyMode records the selected mode and resolves AUTO to a
 * concrete mode by battery level. It then reads that mode's six settings through the getters and
 * drives the radio, sync, brightness and timeout helpers. loadDefaultModeConfigs seeds the stored
 * settings once from a bundled JSON asset, and changeRealModeInAutoModeIfNeeded re-applies AUTO
 * when the battery level has moved into another band.
 */
package com.telsavan.batterysaver;

import static com.telsavan.batterysaver.ModeController.BatteryMode.BASIC;
import static com.telsavan.batterysaver.ScreenTimeOutManager.ScreenTimeOut.SEC10;
import static com.telsavan.batterysaver.brightness.Brightness.MIN;
import static com.telsavan.batterysaver.utils.AssertExeption._assertFalseSwitchDefault;
import static com.telsavan.batterysaver.utils.Utils.decodeEnum;
import static com.telsavan.batterysaver.utils.Utils.encodeEnum;

import android.content.ContentResolver;
import android.content.Context;

import com.telsavan.batterysaver.ScreenTimeOutManager.ScreenTimeOut;
import com.telsavan.batterysaver.brightness.Brightness;
import com.telsavan.batterysaver.brightness.BrightnessManager;
import com.telsavan.batterysaver.connections.Bluetooth;
import com.telsavan.batterysaver.connections.CantPerformOnThisDeviceException;
import com.telsavan.batterysaver.connections.MobileData;
import com.telsavan.batterysaver.connections.Wifi;
import com.telsavan.batterysaver.utils.PrefUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeController {

	/**
	 * Selectable modes; each constant returns the string resource id used for its display name.
	 * Ordinals also form part of the preference keys below, so reordering or inserting constants
	 * would make saved settings belong to different modes.
	 */
	public enum BatteryMode {

		AUTO {
			@Override
			public int getNameStrId() {
				return R.string.energy_mode_auto;
			}
		},

		BASIC {
			@Override
			public int getNameStrId() {
				return R.string.energy_mode_basic;
			}
		},

		EXTRA {
			@Override
			public int getNameStrId() {
				return R.string.energy_mode_extra;
			}
		},

		SUPERLONG {
			@Override
			public int getNameStrId() {
				return R.string.energy_mode_superlong;
			}
		};

		abstract public int getNameStrId();
	}

	/**
	 * Fallbacks the getters return when no value is stored for a mode. They are not final, so
	 * changing one at run time alters what an unseeded mode reports.
	 */
	public static boolean DEFAULT_VALUE_BASIC_MODE_WIFI_ENABLED = false;
	public static boolean DEFAULT_VALUE_EXTRA_MODE_WIFI_ENABLED = false;
	public static boolean DEFAULT_VALUE_SUPERLONG_MODE_WIFI_ENABLED = false;
	public static boolean DEFAULT_VALUE_CUSTOM_MODE_WIFI_ENABLED = false;

	public static boolean DEFAULT_VALUE_BASIC_MODE_BLUETOOTH_ENABLED = false;
	public static boolean DEFAULT_VALUE_EXTRA_MODE_BLUETOOTH_ENABLED = false;
	public static boolean DEFAULT_VALUE_SUPERLONG_MODE_BLUETOOTH_ENABLED = false;
	public static boolean DEFAULT_VALUE_CUSTOM_MODE_BLUETOOTH_ENABLED = false;

	public static boolean DEFAULT_VALUE_BASIC_MODE_MOBILE_DATA_ENABLED = false;
	public static boolean DEFAULT_VALUE_EXTRA_MOBILE_DATA_ENABLED = false;
	public static boolean DEFAULT_VALUE_SUPERLONG_MOBILE_DATA_ENABLED = false;
	public static boolean DEFAULT_VALUE_CUSTOM_MOBILE_DATA_ENABLED = false;

	public static boolean DEFAULT_VALUE_BASIC_MODE_MOBILE_SYNC_ENABLED = false;
	public static boolean DEFAULT_VALUE_EXTRA_MOBILE_SYNC_ENABLED = false;
	public static boolean DEFAULT_VALUE_SUPERLONG_MOBILE_SYNC_ENABLED = false;
	public static boolean DEFAULT_VALUE_CUSTOM_MOBILE_SYNC_ENABLED = false;

	public static Brightness DEFAULT_VALUE_BASIC_MODE_BRIGHTNESS = MIN;
	public static Brightness DEFAULT_VALUE_EXTRA_MODE_BRIGHTNESS = MIN;
	public static Brightness DEFAULT_VALUE_SUPERLONG_MODE_BRIGHTNESS = MIN;
	public static Brightness DEFAULT_VALUE_CUSTOM_MODE_BRIGHTNESS = MIN;

	public static ScreenTimeOut DEFAULT_VALUE_BASIC_MODE_SCREEN_TIMEOUTE = SEC10;
	public static ScreenTimeOut DEFAULT_VALUE_EXTRA_MODE_SCREEN_TIMEOUTE = SEC10;
	public static ScreenTimeOut DEFAULT_VALUE_SUPERLONG_MODE_SCREEN_TIMEOUTE = SEC10;
	public static ScreenTimeOut DEFAULT_VALUE_CUSTOM_MODE_SCREEN_TIMEOUTE = SEC10;

	public static String CURRENT_MODE = "CURRENT_MODE";

	/**
	 * Store name passed to every PrefUtil call in this class, so all mode settings and flags share
	 * one store.
	 */
	private static String StorageName = "ololocategory";

	/**
	 * Base keys; per-mode settings append the mode ordinal, so WIFI_KEY for EXTRA (ordinal 2)
	 * becomes "wifikey2".
	 */
	private static String WIFI_KEY = "wifikey";
	private static String BLUETOOTH_KEY = "bluntochkey";
	private static String MOBILE_DATA_KEY = "mobiledata";
	private static String SYNC_DATA_KEY = "synckey";
	private static String BRIGHTNESS_KEY = "BRIGHTNESS_KEY";
	private static String SCREEN_TIMEOUT_KEY = "SCREEN_TIMEOUT_KEY";
	/**
	 * CURRENT_MODE_KEY holds the mode the user chose, which may be AUTO; CURRENT_REAL_MODE_KEY
	 * holds the concrete mode AUTO last resolved to.
	 */
	private static String CURRENT_MODE_KEY = "CURRENT_MODE_KEY";
	private static String CURRENT_REAL_MODE_KEY = "CURRENT_REAL_MODE_KEY";
	private static String DEFAULT_SETTINGS_LOADED = "LOAD_DEFAULTS";

	/**
	 * Falls back to BASIC when no mode has been saved yet; the stored int is whatever encodeEnum
	 * produced when applyMode saved it.
	 */
	public static BatteryMode getCurrentMode(Context context) {
		return (BatteryMode) decodeEnum(BatteryMode.class, PrefUtil.getInt(context, StorageName, CURRENT_MODE_KEY, encodeEnum(BASIC)));
	}

	/**
	 * Written only when AUTO is applied, so after a non-AUTO mode it keeps an older value; it
	 * reads BASIC if never written.
	 */
	public static BatteryMode getCurrentRealMode(Context context) {
		return (BatteryMode) decodeEnum(BatteryMode.class, PrefUtil.getInt(context, StorageName, CURRENT_REAL_MODE_KEY, encodeEnum(BASIC)));
	}

	public static boolean getWifiSetting(Context context, BatteryMode mode) {
		boolean isEnabled = false;
		// Only BASIC, EXTRA and SUPERLONG have a case; AUTO reaches the _assertFalseSwitchDefault
		// branch, so callers pass a resolved mode, as applyMode does. The same switch shape
		// repeats in every getter below.
		switch (mode) {
		case BASIC: isEnabled = PrefUtil.getBoolean(context, StorageName, WIFI_KEY + mode.ordinal(), DEFAULT_VALUE_BASIC_MODE_WIFI_ENABLED); break; 
		case EXTRA: isEnabled = PrefUtil.getBoolean(context, StorageName, WIFI_KEY + mode.ordinal(), DEFAULT_VALUE_EXTRA_MODE_WIFI_ENABLED); break;
		case SUPERLONG: isEnabled = PrefUtil.getBoolean(context, StorageName, WIFI_KEY + mode.ordinal(), DEFAULT_VALUE_SUPERLONG_MODE_WIFI_ENABLED); break;
		default: _assertFalseSwitchDefault();
		}
		return isEnabled;
	}

	/**
	 * Setters accept any mode and write under the same key the matching getter reads, with no
	 * default involved.
	 */
	public static void setWifiSetting(Context context, BatteryMode mode, boolean isEnabled) {
		PrefUtil.saveBoolean(context, StorageName, WIFI_KEY + mode.ordinal(), isEnabled);
	}

	public static boolean getBluetoothSetting(Context context, BatteryMode mode) {
		boolean isEnabled = false;
		switch (mode) {
		case BASIC: isEnabled = PrefUtil.getBoolean(context, StorageName, BLUETOOTH_KEY + mode.ordinal(), DEFAULT_VALUE_BASIC_MODE_BLUETOOTH_ENABLED); break; 
		case EXTRA: isEnabled = PrefUtil.getBoolean(context, StorageName, BLUETOOTH_KEY + mode.ordinal(), DEFAULT_VALUE_EXTRA_MODE_BLUETOOTH_ENABLED); break;
		case SUPERLONG: isEnabled = PrefUtil.getBoolean(context, StorageName, BLUETOOTH_KEY + mode.ordinal(), DEFAULT_VALUE_SUPERLONG_MODE_BLUETOOTH_ENABLED); break;
		default: _assertFalseSwitchDefault();
		}
		return isEnabled;
	}

	public static void setBluetoothSetting(Context context, BatteryMode mode, boolean isEnabled) {
		PrefUtil.saveBoolean(context, StorageName, BLUETOOTH_KEY + mode.ordinal(), isEnabled);
	}

	public static boolean getMobileDataSetting(Context context, BatteryMode mode) {
		boolean isEnabled = false;
		switch (mode) {
		case BASIC: isEnabled = PrefUtil.getBoolean(context, StorageName, MOBILE_DATA_KEY + mode.ordinal(), DEFAULT_VALUE_BASIC_MODE_MOBILE_DATA_ENABLED); break; 
		case EXTRA: isEnabled = PrefUtil.getBoolean(context, StorageName, MOBILE_DATA_KEY + mode.ordinal(), DEFAULT_VALUE_EXTRA_MOBILE_DATA_ENABLED); break;
		case SUPERLONG: isEnabled = PrefUtil.getBoolean(context, StorageName, MOBILE_DATA_KEY + mode.ordinal(), DEFAULT_VALUE_SUPERLONG_MOBILE_DATA_ENABLED); break;
		default: _assertFalseSwitchDefault();
		}
		return isEnabled;
	}

	public static void setMobileDataSetting(Context context, BatteryMode mode, boolean isEnabled) {
		PrefUtil.saveBoolean(context, StorageName, MOBILE_DATA_KEY + mode.ordinal(), isEnabled);
	}

	public static boolean getSyncSetting(Context context, BatteryMode mode) {
		boolean isEnabled = false;
		switch (mode) {
		case BASIC: isEnabled = PrefUtil.getBoolean(context, StorageName, SYNC_DATA_KEY + mode.ordinal(), DEFAULT_VALUE_BASIC_MODE_MOBILE_SYNC_ENABLED); break; 
		case EXTRA: isEnabled = PrefUtil.getBoolean(context, StorageName, SYNC_DATA_KEY + mode.ordinal(), DEFAULT_VALUE_EXTRA_MOBILE_SYNC_ENABLED); break;
		case SUPERLONG: isEnabled = PrefUtil.getBoolean(context, StorageName, SYNC_DATA_KEY + mode.ordinal(), DEFAULT_VALUE_SUPERLONG_MOBILE_SYNC_ENABLED); break;
		default: _assertFalseSwitchDefault();
		}
		return isEnabled;
	}

	public static void setSyncDataSetting(Context context, BatteryMode mode, boolean isEnabled) {
		PrefUtil.saveBoolean(context, StorageName, SYNC_DATA_KEY + mode.ordinal(), isEnabled);
	}

	public static Brightness getBrightnessSetting(Context context, BatteryMode mode) {
		// Brightness is saved as an int through encodeEnum and read back through decodeEnum, so
		// both must use the same mapping for stored values to stay valid; the timeout getter works
		// the same way.
		int result = 0;
		switch (mode) {
		case BASIC: result = PrefUtil.getInt(context, StorageName, BRIGHTNESS_KEY + mode.ordinal(), encodeEnum(DEFAULT_VALUE_BASIC_MODE_BRIGHTNESS)); break; 
		case EXTRA: result = PrefUtil.getInt(context, StorageName, BRIGHTNESS_KEY	 + mode.ordinal(), encodeEnum(DEFAULT_VALUE_EXTRA_MODE_BRIGHTNESS)); break;
		case SUPERLONG: result = PrefUtil.getInt(context, StorageName, BRIGHTNESS_KEY + mode.ordinal(), encodeEnum(DEFAULT_VALUE_SUPERLONG_MODE_BRIGHTNESS)); break;
		default: _assertFalseSwitchDefault();
		}
		return (Brightness) decodeEnum(Brightness.class, result);
	}

	public static void setBrightnessDataSetting(Context context, BatteryMode mode, Brightness brightness) {
		PrefUtil.saveInt(context, StorageName, BRIGHTNESS_KEY + mode.ordinal(), encodeEnum(brightness));
	}
	
	public static ScreenTimeOut getScreenTimeoutSetting(Context context, BatteryMode mode) {
		int result = 0;
		switch (mode) {
		case BASIC: result = PrefUtil.getInt(context, StorageName, SCREEN_TIMEOUT_KEY + mode.ordinal(), encodeEnum(DEFAULT_VALUE_BASIC_MODE_SCREEN_TIMEOUTE)); break; 
		case EXTRA: result = PrefUtil.getInt(context, StorageName, SCREEN_TIMEOUT_KEY + mode.ordinal(), encodeEnum(DEFAULT_VALUE_EXTRA_MODE_SCREEN_TIMEOUTE)); break;
		case SUPERLONG: result = PrefUtil.getInt(context, StorageName, SCREEN_TIMEOUT_KEY + mode.ordinal(), encodeEnum(DEFAULT_VALUE_SUPERLONG_MODE_SCREEN_TIMEOUTE)); break;
		default: _assertFalseSwitchDefault();
		}
		return (ScreenTimeOut) decodeEnum(ScreenTimeOut.class, result);
	}
	
	public static void setScreenTimeoutSetting(Context context, BatteryMode mode, ScreenTimeOut screenTimeOut) {
		PrefUtil.saveInt(context, StorageName, SCREEN_TIMEOUT_KEY + mode.ordinal(), encodeEnum(screenTimeOut));
	}

	/**
	 * Acts only for pro installs with AUTO selected. It compares the concrete mode saved at the
	 * last apply with the one the current battery level gives, and re-applies AUTO only when they
	 * differ, so repeated calls within one band change nothing. For example, saved EXTRA with the
	 * level dropping to 15 gives SUPERLONG, which differs, so applyMode runs.
	 */
	public static void changeRealModeInAutoModeIfNeeded(Context context) {
		if (App.get().isProVersion()) {
			BatteryMode currentMode = ModeController.getCurrentMode(context);
			if (currentMode == BatteryMode.AUTO) {
				BatteryMode currentRealMode = ModeController.getCurrentRealMode(context);
				if (currentRealMode != ModeController.getRealBatteryModeInAutoMode(context)) {
					ModeController.applyMode(context, BatteryMode.AUTO);
				}
			}
		}
	}

	// Picks the concrete mode for AUTO from the current battery level
	private static BatteryMode getRealBatteryModeInAutoMode(Context context) {
		// Bands are checked independently: 70 gives BASIC, 45 gives EXTRA, 20 gives EXTRA and 19.5
		// gives SUPERLONG. A NaN level fails every comparison and keeps BASIC.
		BatteryMode result = BASIC;
		float currentBatteryPercent = App.get().getBatteryDataController().getCurrentLevel();
		if (currentBatteryPercent >= 70)
			result = ModeController.BatteryMode.BASIC;
		if(currentBatteryPercent >= 20 && currentBatteryPercent < 70)
			result = ModeController.BatteryMode.EXTRA;
		if(currentBatteryPercent < 20)
			result = ModeController.BatteryMode.SUPERLONG;
		return result;
	}

	public static void applyMode(Context context, BatteryMode newMode) {
		// Saves the user's choice, possibly AUTO, before resolving it, so getCurrentMode reports
		// AUTO while CURRENT_REAL_MODE_KEY holds the band actually used.
		PrefUtil.saveInt(context, StorageName, CURRENT_MODE_KEY, encodeEnum(newMode));
		
		BatteryMode currentMode = newMode;
		if(newMode == BatteryMode.AUTO) {
			currentMode = getRealBatteryModeInAutoMode(context);
			PrefUtil.saveInt(context, StorageName, CURRENT_REAL_MODE_KEY, encodeEnum(currentMode));
		}
		
		// Reads all six settings of the resolved mode before touching the device; the getters need
		// a concrete mode, which is why AUTO was resolved above.
		boolean isWifiEnabled = ModeController.getWifiSetting(context, currentMode);
		boolean isBlutoothEnabled = ModeController.getBluetoothSetting(context, currentMode);
		boolean isMobileDataEnabled = ModeController.getMobileDataSetting(context, currentMode);
		boolean isSyncEnabled = ModeController.getSyncSetting(context, currentMode);
		ScreenTimeOut screenTimeout = ModeController.getScreenTimeoutSetting(context, currentMode);
		Brightness brightness = ModeController.getBrightnessSetting(context, currentMode);

		Wifi wifi = new Wifi(context);
		// Each radio sits in its own try, so a CantPerformOnThisDeviceException on one radio is
		// only logged. The remaining radios, sync, brightness and timeout are still applied.
		try {
			if(isWifiEnabled)
				wifi.enable();
			else
				wifi.disable();
		} catch (CantPerformOnThisDeviceException e) {
			e.printStackTrace();
		}

		Bluetooth bluetooth = new Bluetooth(context);

		try {
			if(isBlutoothEnabled)
				bluetooth.enable();
			else
				bluetooth.disable();
		} catch (CantPerformOnThisDeviceException e) {
			e.printStackTrace();
		}

		MobileData mobileData = new MobileData(context);
		try {
			if(isMobileDataEnabled)
				mobileData.enable();
			else
				mobileData.disable();
		} catch (CantPerformOnThisDeviceException e) {
			e.printStackTrace();
		}

		if(isSyncEnabled){
			// Sets Android's account-wide automatic sync switch, not per-account sync.
			ContentResolver.setMasterSyncAutomatically(true);
		} else {
			ContentResolver.setMasterSyncAutomatically(false);
		}

		// Brightness and timeout helpers are built fresh on each call with the given context.
		BrightnessManager brightnessManager = new BrightnessManager(context);
		brightnessManager.setBrightnnes(brightness);

		ScreenTimeOutManager timeOutManager = new ScreenTimeOutManager(context);
		timeOutManager.setScreenTimeUot(screenTimeout);		
	}

	public static void loadDefaultModeConfigs(Context context) {
		// Runs once: the flag is saved after the attempt even when JSON parsing fails, so a broken
		// asset is not retried and the getters' DEFAULT_VALUE fallbacks apply. An
		// IllegalArgumentException from setMode is not caught here, so the flag stays unset in
		// that case.
		if (!PrefUtil.getBoolean(context, StorageName, DEFAULT_SETTINGS_LOADED, false)) {
			try {
				JSONObject defaultSettings = new JSONObject(loadJSONFromAsset(context));
				if (defaultSettings != null) {
					// Asset sections map "Basic" to BASIC, "Advanced" to EXTRA and "Superlong" to
					// SUPERLONG; AUTO has none. A missing section throws JSONException, which
					// keeps the modes stored before it and skips the rest.
					JSONObject basic = defaultSettings.getJSONObject("Basic");
					setMode(context, BatteryMode.BASIC, basic);
					JSONObject advanced = defaultSettings.getJSONObject("Advanced");
					setMode(context, BatteryMode.EXTRA, advanced);
					JSONObject superlong = defaultSettings.getJSONObject("Superlong");
					setMode(context, BatteryMode.SUPERLONG, superlong);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PrefUtil.saveBoolean(context, StorageName, DEFAULT_SETTINGS_LOADED, true);
		}
	}
	
	/**
	 * Every key must be present or getString throws JSONException. Booleans are parsed with
	 * Boolean.valueOf, so only "true" in any letter case gives true. Brightness and timeout must
	 * match an enum constant name exactly, or valueOf throws IllegalArgumentException.
	 */
	private static void setMode(Context context, BatteryMode mode, JSONObject config) throws JSONException {
		setWifiSetting(context, mode, Boolean.valueOf(config.getString("wifi")));
		setBluetoothSetting(context, mode, Boolean.valueOf(config.getString("bluetooth")));
		setMobileDataSetting(context, mode, Boolean.valueOf(config.getString("mobile_data")));
		setSyncDataSetting(context, mode, Boolean.valueOf(config.getString("sync")));
		setBrightnessDataSetting(context, mode, Brightness.valueOf(config.getString("brightness")));
		setScreenTimeoutSetting(context, mode, ScreenTimeOut.valueOf(config.getString("timeout")));
	}

	/**
	 * Reads the whole asset in one read sized by available() and decodes it as UTF-8; an
	 * IOException is logged and null is returned.
	 */
	private static String loadJSONFromAsset(Context context) {
		String configString = null;
		try {
			InputStream is;
			is = context.getAssets().open("default_mode_settings.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			configString = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return configString;
	}
}
