/*
 * Finds the force-stop button and the OK button of its dialog in accessibility events. It matches
 * button labels read from the string resources of the package named by component, so the match
 * follows the device language. Field initializers run in textual order after super(base).
 * component is set before the label fields are filled, and getLocalizedText needs it, so the label
 * fields must stay below it.
 */
package com.telsavan.batterysaver.accessibility;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public class AccessabilityUIParser extends ContextWrapper {
    public static final String TAG = AccessabilityUIParser.class.getSimpleName();
    ComponentName component = ComponentUtils.getComponentName(this);

    public AccessabilityUIParser(Context base) {
        super(base);
    }

 	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static AccessibilityNodeInfo findNodeById(AccessibilityNodeInfo root, String viewId) {
         AccessibilityNodeInfo node = null;
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByViewId(viewId);
        if (nodes != null && !nodes.isEmpty()) {
            node = nodes.get(0);
            Log.d(TAG, " found " + node.getText());
        } else {
            Log.d(TAG, " not found  " + viewId);
        }
        return  node;
    }

    private static AccessibilityNodeInfo findNodeByText(AccessibilityNodeInfo root, String text) {
        // Returns only the first node whose text matches, or null when none does.
        AccessibilityNodeInfo node = null;
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        if (nodes != null && !nodes.isEmpty()) {
            node = nodes.get(0);
            Log.d(TAG, " found " + node.getText());
        } else {
            Log.d(TAG, " not found  " + text);
        }
        return  node;
    }
    
    public AccessibilityNodeInfo findForceStopButton(AccessibilityEvent event) {
    	AccessibilityNodeInfo result = null;
    	if (event != null) {
    		String packageName = event.getPackageName().toString();
    		Log.e(TAG, "event package Name " + packageName);

    		Log.e(TAG, "equels =  " + String.valueOf(component.getPackageName().equals(packageName)));
    		// Events from any package other than component's give null without searching.
    		if (component.getPackageName().equals(packageName)) {
    			AccessibilityNodeInfo root = event.getSource();
    			if (root != null) {
    				result = findNodeByText(root, forceStoptext);
    			} 
    		}
    	} 
    	return result;
    }
    
    public AccessibilityNodeInfo findOkButtonInForceStopDialog(AccessibilityEvent event) {	
        AccessibilityNodeInfo result = null;
        // Any event class name ending in "AlertDialog" is treated as the dialog.
        if (event != null && ("android.app.AlertDialog".equals(event.getClassName()) || String.valueOf(event.getClassName()).endsWith("AlertDialog")) ) {
            AccessibilityNodeInfo root = event.getSource();
            if (root != null) {
                result = findNodeByText(root,dlgOkText);
            }
        }
        return  result;
    }

	private String getLocalizedText(String name) {
		// Returns the label text; null when the resource name is not found in that package; ""
		// when the lookup throws, for example when the package is missing. findNodeByText then
		// receives that value.
		Log.d("Automator", "Querying text of " + name);
		String text = "";
		try {
			Resources r = this.getPackageManager().getResourcesForApplication(component.getPackageName());
			int resourceId  = r.getIdentifier(name, "string",component.getPackageName());
			if (resourceId != 0) {
				text = r.getString(resourceId);
			} else {
				Log.d("Automator", "  Not found");
				text = null;
			}
		} catch (Exception e) {
		}
		return text;
	}

	// Button and dialog labels as localized in the settings app
	private final String clearUserDataText = getLocalizedText("clear_user_data_text");
	private final String uninstallText = getLocalizedText("uninstall_text");
	private final String dlgOkText = getLocalizedText("dlg_ok");
	private final String dlgCancelText = getLocalizedText("dlg_cancel");
	private final String forceStoptext = getLocalizedText("force_stop");
}
