/*
 * Fakes the running-app list for Robolectric tests. run installs one labelled package per name
 * into the shadow package manager and gives the shadow activity manager one process per package,
 * so code that walks processes finds a matching installed app for each. The nested shadow supplies
 * the per-process memory figure and takes effect only in tests that list it in @Config(shadows).
 */
package com.telsavan.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Running apps as a device lists them: installed, labelled packages with a process each. The host
 * has no per-process memory figures, so ShadowMemoryActivityManager (give it in @Config(shadows))
 * reports 1 MB PSS for every process.
 */
public class TestProcesses {

    public static void run(Context context, String... packageNames) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Pids are handed out from 100 in argument order, so run(ctx, "a", "b") gives "a" pid 100
        // and "b" pid 101.
        int pid = 100;
        for (String name : packageNames) {
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = name;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = name;
            // A non-localized label needs no string resource; package "org.example.one" is
            // labelled "App org.example.one".
            packageInfo.applicationInfo.nonLocalizedLabel = "App " + name;
            shadowOf(context.getPackageManager()).installPackage(packageInfo);
            processes.add(new ActivityManager.RunningAppProcessInfo(name, pid++, new String[]{name}));
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
    }

    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // The result has one entry per requested pid, in the same order, whatever the pids
            // are.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // PSS fields of Debug.MemoryInfo are in kilobytes, so 1024 is the 1 MB the class
                // comment gives.
                infos[i].dalvikPss = 1024;
            }
            return infos;
        }
    }
}
