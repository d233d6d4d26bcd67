/*
 * Drives a force-stop run. It keeps a package list and an iterator, opens each package's
 * app-details screen in turn, and runs the stored follow-up once the list is used up.
 * AccessabilityService reads isEnable() to decide whether to act. It calls startNextAppInfo()
 * after each stop, so the iterator advances once per app. forceStopApps must set the fields before
 * startNextAppInfo can open any screen.
 */
package com.telsavan.batterysaver.accessibility;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.handlers.GetRunningApps;
import com.telsavan.batterysaver.killapps.AppsCleanRamListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppInfoManager {

    List<String> appsForStop;
    Iterator<String> iterator;
    ActionAfterForceStopFinished actionAfterForceStopFinished;
    boolean isEnable = false;
    Context context;

    public AppInfoManager(Context context) {
        this.context = context;
    }

    public static Intent newAppDetailsIntent(Context context, String packageName) {
        Intent intent = null;
        // From API 9 on, uses the public details-settings action with a "package:" URI. API 8 and
        // earlier name the settings class directly, with a different extra key for the package on
        // each version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + packageName));
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(
                    "com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("pkg", packageName);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(
                    "com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
        }
        return intent;
    }

    public static ArrayList<String> getDownloadedApps(Context context) {
        ArrayList<String> listItems = new ArrayList<String>();
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // Keeps only packages without FLAG_SYSTEM, and leaves out this app itself
            // (App.PACKAGE).
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0&&!packageInfo.packageName.equals(App.PACKAGE)) {
                listItems.add(packageInfo.packageName);
            }
        }
        return listItems;
    }

    public static ArrayList<String> getRunningApps(Context context) {
        ArrayList<String> results = new ArrayList<String>(100);
        ArrayList<AppsCleanRamListItem> aps = GetRunningApps.getFilteredRunningApps(context);
        for (AppsCleanRamListItem ap : aps) {
            // Process names containing ":" belong to secondary processes, so only main-process
            // names, which match package names, are kept.
            if (!ap.getProcessName().contains(":")) results.add(ap.getProcessName());
        }
        return results;
    }

    public void forceStopInstalledApps(ActionAfterForceStopFinished actionAfterForceStopFinished, Activity context) {
        // The package list comes from the constructor's context, while the run itself uses the
        // activity passed in.
        forceStopApps(getDownloadedApps(this.context), actionAfterForceStopFinished, context);
    }

    public void forceStopApps(List<String> appsForStop, ActionAfterForceStopFinished actionAfterForceStopFinished, Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // This app's accessibility service must be on for the clicks to happen. If it is off, no
        // run starts and the user is sent to accessibility settings.
        if (!isServiceEnabled(accessibilityManager)) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Toast.makeText(context, R.string.toast_enable_accessibility, Toast.LENGTH_LONG).show();
            context.startActivity(intent);
        } else {
            // If appsForStop is empty, the iterator has no next element: startNextAppInfo runs the
            // follow-up at once and isEnable ends false.
            this.isEnable = true;
            this.context = context;
            this.appsForStop = appsForStop;
            this.actionAfterForceStopFinished = actionAfterForceStopFinished;
            iterator = appsForStop.iterator();
            startNextAppInfo();
        }
    }

    /**
     * True only while this app's own service is on; another service, such as a screen reader,
     * cannot press the buttons.
     */
    public static boolean isServiceEnabled(AccessibilityManager accessibilityManager) {
        for (AccessibilityServiceInfo info : accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            // Compares only the class name of each enabled service with AccessabilityService.
            if (AccessabilityService.class.getName().equals(info.getResolveInfo().serviceInfo.name)) return true;
        }
        return false;
    }

    public boolean startNextAppInfo() {
        // Returns true when another details screen was opened, and false when the run ended and
        // the follow-up ran.
        boolean result = false;
        if (iterator != null && iterator.hasNext()) {
            String appPakege = iterator.next();
            context.startActivity(newAppDetailsIntent(context, appPakege));
            result = true;
        } else {
            if (actionAfterForceStopFinished != null) {
                actionAfterForceStopFinished.takeAction();
            }
            isEnable = false;
        }
        return result;
    }

    public boolean isEnable() {
        return isEnable;
    }
}
