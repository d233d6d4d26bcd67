/*
 * Loads lists of package names from text files in the app's assets and matches some of them
 * against the installed applications from PackageManager. Every list getter goes through
 * readAppsFromAssets, which reopens the asset on each call; nothing is cached. On an IOException
 * the competitors list falls back to an empty list and the others fall back to null. The two
 * "installed" methods treat null as "nothing matches" and return an empty collection.
 */
package com.telsavan.batterysaver.killapps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ListedAppsProvider {

    public static final String TAG = "ListedAppsProvider";

    /**
     * Unlike the other getters, a read failure yields an empty list, so callers never receive null
     * here.
     */
    public static List<String> getCompetitorsApps(Context context) {
        List<String> apps;
        try {
            apps = readAppsFromAssets(context, "competitorsapps.txt");
        } catch (IOException e) {
            e.printStackTrace();
            apps = new ArrayList<String>();
        }

        return apps;
    }

    /**
     * Returns null if the asset cannot be read, so callers must check before iterating.
     */
    public static List<String> getSystemApps(Context context) {
        List<String> systemApps;

        try {
            systemApps = readAppsFromAssets(context, "systemapps.txt");
        } catch (IOException e) {
            e.printStackTrace();
            systemApps = null;
        }

        return systemApps;
    }

    public static List<String> getEnemiesApps(Context context) {
        List<String> enemiesApps;

        try {
            enemiesApps = readAppsFromAssets(context, "enemy.txt");
        } catch (IOException e) {
            e.printStackTrace();
            enemiesApps = null;
        }

        return enemiesApps;
    }

    /**
     * Returns the package names, not labels, of installed apps that appear in enemy.txt, in
     * PackageManager's order. It copies the list into a HashSet so each lookup is constant time,
     * and returns an empty list when the asset is unreadable.
     */
    public static List<String> getInstalledEnemiesApps(Context context) {

        List<String> resultList = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        final List<ApplicationInfo> packages =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        List<String> enemiesAppsList = getEnemiesApps(context);

        if (enemiesAppsList != null) {
            Set<String> enemiesApps = new HashSet<String>(enemiesAppsList);
            for (ApplicationInfo packageInfo : packages) {
                if (enemiesApps.contains(packageInfo.packageName)) {
                    resultList.add(packageInfo.packageName);
                }
            }
        }

        return resultList;
    }

    /**
     * Reads the asset line by line as UTF-8, skips lines that are exactly empty and strips every
     * space from the rest, so "com.a b" becomes "com.ab". A line made only of spaces is not empty
     * when checked, so it is stored as "".
     */
    private static List<String> readAppsFromAssets(Context context, String fileName) throws IOException {
        List<String> contentList = new LinkedList<String>();
        InputStream inputStream = context.getAssets().open(fileName);
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        String str;
        while ((str = in.readLine()) != null) {

            String appsName = new String(str);

            if (!appsName.isEmpty()) {
                contentList.add(appsName.replace(" ", ""));
            }
        }

        in.close();
        Log.d(TAG, "apps loaded " + contentList.size());
        return contentList;
    }

    public static final String RECOMMENDED_APP_LOCKER_FILE_NAME = "applocker_recommended.txt";

    /**
     * Returns display labels, not package names, of installed apps named in the recommended file.
     * As a Set, two apps with the same label collapse into one entry. Each contains() call scans
     * the whole list.
     */
    public static Set<String> getInstalledApplokerRecommendedApps(Context context) {

        PackageManager packageManager = context.getPackageManager();

        Set<String> res = new HashSet<String>();

        List<ApplicationInfo> installedApps = getInstalledApps(context);
        List<String> applockerRecommendedApps = getApplockerRecommendedApps(context);

        if (installedApps != null && applockerRecommendedApps != null) {
            for (ApplicationInfo applicationInfo : installedApps) {
                if (applockerRecommendedApps.contains(applicationInfo.packageName)) {
                    res.add(packageManager.getApplicationLabel(applicationInfo).toString());
                }
            }
        }
        return res;
    }

    /**
     * Passes flag 0, so no extra metadata is requested; if the query throws, the stack trace is
     * printed and null is returned.
     */
    private static List<ApplicationInfo> getInstalledApps(Context context) {

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> res = null;
        try {
            res = packageManager.getInstalledApplications(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public static List<String> getApplockerRecommendedApps(Context context){
        List<String> recommendedApps;

        try {
            recommendedApps = readAppsFromAssets(context, RECOMMENDED_APP_LOCKER_FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
            recommendedApps = null;
        }

        return recommendedApps;
    }
}
