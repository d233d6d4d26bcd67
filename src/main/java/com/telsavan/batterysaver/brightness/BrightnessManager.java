/*
 * Writes and reads the system screen brightness settings through the content resolver of the
 * stored context. Applying a preset first sets the brightness mode to automatic or manual, then
 * writes a level. Two seconds later it starts an activity through an intent action so that the
 * screen picks up the change. Reading works the other way: it maps the current mode and level back
 * onto one of the four presets.
 */
package com.telsavan.batterysaver.brightness;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

public class BrightnessManager {

	private Context context;

	public BrightnessManager(Context context) {
		this.context = context;
	}

	public void setBrightnnes(Brightness brightness) {
		setBrightness(context, brightness);
		// Queued only after both settings are written, so the delayed activity starts once the new
		// values are stored.
		runActivity();
	}

	public void updateBrigthnessAfterWakeUp() {
	}
	
	public boolean isCurrentBrightnessAuto() {
		ContentResolver cr = context.getContentResolver();
		try {
			int mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);
			return Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == mode;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void runActivity() {
		// A Handler created with no arguments binds to the calling thread's Looper, so
		// setBrightnnes must be called on a thread that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent i = new Intent("com.highly.brightness.action.REFRESH");
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
				// not itself an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		}, 2000);
	}

	private void setBrightness(Context cxt, Brightness brightness) {
		ContentResolver cr = cxt.getContentResolver();
		if(brightness == Brightness.AUTO) {
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}
		int currentBrightness = brightness.valueI;
		// For AUTO, the stored level is read back and written unchanged, so only the mode changes.
		// If the read fails, the -1 held by AUTO is written instead.
		if(brightness == Brightness.AUTO) {
			try {
				currentBrightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, currentBrightness);
	}

	public Brightness getCurrentBrightness() {
		// Stays MIN if the level setting can't be read.
		Brightness res = Brightness.MIN;
		
		if(isCurrentBrightnessAuto()) {
			res = Brightness.AUTO;
		} else {
			ContentResolver contentResolver = context.getContentResolver();
			try {
				int settingValue = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
				// MEDIUM is 132 and half of it is 66 (integer division). Below 66 is MIN, 66 to
				// 198 inclusive is MEDIUM, and above 198 is MAX. For example, 200 gives MAX.
				if(settingValue < Brightness.MEDIUM.valueI - Brightness.MEDIUM.valueI / 2) {
					res = Brightness.MIN;
				} else if(settingValue >= Brightness.MEDIUM.valueI - Brightness.MEDIUM.valueI / 2
						&& settingValue <= Brightness.MEDIUM.valueI + Brightness.MEDIUM.valueI / 2) {
					res = Brightness.MEDIUM;
				} else if(settingValue > Brightness.MEDIUM.valueI + Brightness.MEDIUM.valueI / 2) {
					res = Brightness.MAX;
				}
			} catch (SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
		return res;
	}	

}
