/*
 * A fullscreen, untitled activity that applies the stored system brightness to its own window and
 * then closes itself. Setting the window's brightness attribute makes the screen show the new
 * level at once. A background thread pauses 10 ms and then finishes the activity.
 */
package com.telsavan.batterysaver.brightness;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.Window;
import android.view.WindowManager;

public final class BrightnessRefreshActivity extends Activity {
    
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        refreshBrightness(getBrightnessLevel());
        
        Thread t = new Thread(){
            @Override
            public void run() {
            	try {
					sleep(10);
				} catch (InterruptedException e) {
				}
            	// Runs on the background thread after the short pause, once the window attributes
            	// were set in onCreate.
            	finish();
            }
        };
        t.start();
    }
    
    
    private void refreshBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A negative fraction, as a stored -1 would give, clears the window override so the
        // system's own brightness applies.
        if (brightness < 0) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // A value from 0 to 1 overrides the screen brightness while this window is shown.
            lp.screenBrightness = brightness;
	}
        getWindow().setAttributes(lp);
    }
    
    
    float getBrightnessLevel() {
        // Get system brightness level (between 0 and 255) as a fraction of 255
        float result = 0;
        try {
        	int systemBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        	// Dividing by 255f keeps the fraction. For example, 132 gives about 0.52, where
        	// integer division would give 0.
        	result = systemBrightness / 255f;
        } catch (SettingNotFoundException e) {
        	//if Error occurred at reading brightness level we set the default value (0).
        }        
        return result;        
    }


  
}
