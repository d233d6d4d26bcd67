/*
 * Runs as an accessibility service that acts only while AppInfoManager reports an active
 * force-stop run. On each event it presses the force-stop button on the app-details screen, then
 * the OK button of its confirmation dialog. After each step finishes it asks AppInfoManager to
 * open the next app. AccessabilityUIParser locates both buttons.
 */
package com.telsavan.batterysaver.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.telsavan.batterysaver.App;

public class AccessabilityService extends AccessibilityService implements TextToSpeech.OnInitListener {
    private static final String LOG_TAG = "AccessabilityService";
    private AccessabilityUIParser uiParse;


    public void onServiceConnected() {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        uiParse = new AccessabilityUIParser(getApplicationContext());
    }


    public void onAccessibilityEvent(AccessibilityEvent event) {

    	if (App.get().getAppInfoManager().isEnable()){
    		try {
    			// The 250 ms sleep runs on the thread that delivers events, so it delays handling
    			// of every event while a run is active.
    			Thread.sleep(250);
    			Thread.yield();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    
    		Log.e(LOG_TAG, "Event");
    		AccessibilityNodeInfo node = uiParse.findForceStopButton(event);
    		if(node!=null){
    			// A disabled button cannot be pressed, so the run skips to the next app without a
    			// dialog.
    			if (node.isEnabled()) {
    				node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    			} else {
    				App.get().getAppInfoManager().startNextAppInfo();
    			}
    		}
    		node = uiParse.findOkButtonInForceStopDialog(event);
    		if(node!=null&&node.isEnabled()) {
    			// The next app opens only when the click on OK is reported as performed; otherwise
    			// the run waits for a later event.
    			if (node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) App.get().getAppInfoManager().startNextAppInfo();
    		}
    	} else Log.e(LOG_TAG, "event, but no setted apps for force stop... event skipped");

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onInit(int status) {
    }
}
