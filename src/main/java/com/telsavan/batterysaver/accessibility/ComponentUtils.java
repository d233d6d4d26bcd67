/*
 * Resolves which activity an intent would open and, when that activity is an alias, returns the
 * component of the real activity behind it. The one-argument form does this for the system
 * app-details settings screen of the calling app's own package.
 */
package com.telsavan.batterysaver.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class ComponentUtils {

    public static ComponentName getComponentName(Context context) {
        return getComponentName(context,
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", context.getPackageName(), null)));
    }

    public static ComponentName getComponentName(Context context, Intent intent) {
        ComponentName componentName = null;

        PackageManager packageManager = context.getPackageManager();
        // Null when no installed activity handles the intent; that null is returned unchanged.
        componentName = intent.resolveActivity(packageManager);
        if (componentName == null) {
            componentName = null;
        } else {
            ActivityInfo activityInfo = null;
            try {
                // Flag 0 asks for no extra metadata. A NameNotFoundException leaves the resolved
                // component as the result.
                activityInfo = packageManager.getActivityInfo(componentName, 0);
            } catch (PackageManager.NameNotFoundException exception) {
                // keep the resolved component as it is
                activityInfo = null;
            }
            if (activityInfo != null) {
                // targetActivity is non-null only for an activity-alias, so an alias in package P
                // is rewritten to P plus the class name of the activity it targets.
                if (activityInfo.targetActivity != null) {
                    componentName = new ComponentName(componentName.getPackageName(), activityInfo.targetActivity);
                }
            }
        }
        return componentName;
    }
}
