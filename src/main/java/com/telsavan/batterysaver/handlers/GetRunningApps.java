/*
 * Collects running processes with their memory use and installed non-system apps, then drops this
 * app, names without a dot, entries with an empty label and system apps. A system app is one whose
 * package name starts with an entry from the ListedAppsProvider list, or whose first signature
 * equals that of the "android" package, which is cached in a static field after the first
 * successful lookup. Run as a parcelable command, doExecute builds a Bundle of the filtered
 * running apps, total and available RAM and the needUpdateUI flag, and sends it through
 * notifySuccess. parseResultData reads those keys back into a ResultData on the receiving side.
 */
package com.telsavan.batterysaver.handlers;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.killapps.AppsCleanRamListItem;
import com.telsavan.batterysaver.killapps.AppsCleanUnusedListItem;
import com.telsavan.batterysaver.killapps.ListedAppsProvider;
import com.telsavan.batterysaver.utils.UIUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetRunningApps extends KeeperBaseCommand {

    /**
     * Rebuilds the command from the parcel written by writeToParcel; only needUpdateUI travels
     * with it.
     */
    public static final Parcelable.Creator<GetRunningApps> CREATOR = new Parcelable.Creator<GetRunningApps>() {
        @Override
        public GetRunningApps createFromParcel(Parcel in) {
            return new GetRunningApps(in);
        }

        @Override
        public GetRunningApps[] newArray(int size) {
            return new GetRunningApps[size];
        }
    };
    private static final String ANDROID_PACKAGE_NAME = "android";
    private static final String TAG = GetRunningApps.class.getSimpleName();
    /**
     * Bundle keys written by doExecute; parseResultData reads all of them except
     * KEY_NEED_UPDATE_UI.
     */
    public static String KEY_RESULT = "KEY_RESULT";
    public static String KEY_TOTAL_MEMORY = "KEY_TOTAL_MEMORY";
    public static String KEY_AVAILABLE_MEMORY = "KEY_AVAILABLE_MEMORY";
    public static String KEY_NEED_UPDATE_UI = "KEY_NEED_UPDATE_UI";
    /**
     * Shared by all calls and filled lazily by getSystemSignature; it stays null until a lookup
     * succeeds, so a failed lookup is tried again on the next comparison.
     */
    private static Signature systemSignature = null;
    private boolean needUpdateUI;

    /**
     * Reads the single byte written by writeToParcel, where 1 means true and any other value
     * false.
     */
    private GetRunningApps(Parcel in) {
        needUpdateUI = in.readByte() == 1;
    }

    public GetRunningApps(boolean needUpdateUI) {
        this.needUpdateUI = needUpdateUI;
    }

    /**
     * Filters the raw process list in place. A helper process such as "com.example:remote" gets an
     * empty label, because getApplicationInfo fails for it, so it is dropped, and a name with no
     * dot like "system" is dropped too. The signature check is evaluated last, so the cheaper
     * string tests skip it whenever they already match.
     */
    public static ArrayList<AppsCleanRamListItem> getFilteredRunningApps(final Context context) {
        List<String> systemApps = ListedAppsProvider.getSystemApps(context);
        ArrayList<AppsCleanRamListItem> runningApps = getRunningApps(context);

        for (Iterator<AppsCleanRamListItem> iterator = runningApps.iterator(); iterator.hasNext(); ) {
            AppsCleanRamListItem item = iterator.next();
            if (item.getProcessName().equals(App.PACKAGE)
                    || (!item.getProcessName().contains(".")
                    || item.getAppName().isEmpty()
                    || isSystemApp(item.getProcessName(), context, systemApps))) {
                iterator.remove();
            }
        }

        return runningApps;
    }

    /**
     * Same filter for installed apps; the input already excludes apps flagged FLAG_SYSTEM, but the
     * prefix list and signature check can still remove more.
     */
    public static ArrayList<AppsCleanUnusedListItem> getFilteredApps(final Context context) {
        List<String> systemApps = ListedAppsProvider.getSystemApps(context);
        ArrayList<AppsCleanUnusedListItem> runningApps = getDownloadedApps(context);

        for (Iterator<AppsCleanUnusedListItem> iterator = runningApps.iterator(); iterator.hasNext(); ) {
            AppsCleanUnusedListItem item = iterator.next();
            if (item.getPackageName().equals(App.PACKAGE)
                    || (!item.getPackageName().contains(".")
                    || item.getAppName().isEmpty()
                    || isSystemApp(item.getPackageName(), context, systemApps))) {
                iterator.remove();
            }
        }

        return runningApps;
    }


    /**
     * The prefix list is checked first, so the package-manager signature lookup runs only for
     * names that match no list entry.
     */
    private static boolean isSystemApp(String packateName, Context context, List<String> exclusionList) {
        return isExclusionApp(packateName, exclusionList) || hasSystemSignature(packateName, context);
    }

    /**
     * Matching is by prefix, so an entry "com.vendor" also excludes "com.vendor.camera". A null
     * list is logged and treated as no match, which leaves the signature check as the only test.
     */
    private static boolean isExclusionApp(String packateName, List<String> exclusionList) {
        if (exclusionList != null) {
            for (String app : exclusionList) {
                if (packateName.startsWith(app)) {
                    return true;
                }
            }
        } else {
            Log.e(GetRunningApps.class.getSimpleName(), "WARNING SYSTEM APPS NOT LOADED");
        }

        return false;
    }

    /**
     * Any exception, such as a missing package, no signatures, or an unreadable system signature,
     * gives false, so the app counts as non-system and stays in the list.
     */
    private static boolean hasSystemSignature(String packateName, Context context) {
        boolean res = false;
        PackageManager pm = context.getPackageManager();
        try {
            res = (getSystemSignature(pm)).equals((getPackageSignature(packateName, pm)));
        } catch (Exception e) {
            Log.w("Exception was thrown while signatures were compared", e);
        }
        return res;
    }

    /**
     * @param pm PackageManager
     * @return signature, that used for signing "android" application
     * @throws SignatureException - if can't access system signature
     */
    private static Signature getSystemSignature(PackageManager pm) throws SignatureException {
        // Only the first successful lookup is stored; any failure is reported as a
        // SignatureException so hasSystemSignature can catch it.
        if (systemSignature == null) {
            try {
                systemSignature = getPackageSignature(ANDROID_PACKAGE_NAME, pm);
            } catch (Exception e) {
                throw new SignatureException("System package signature is invalid or doesn't exist");
            }
        }
        return systemSignature;
    }


    /**
     * @param packageName Package name
     * @param pm          PackageManager
     * @return - signature, that was used for signing passed package.
     * @throws Exception - if signature was not found, etc.
     */
    private static Signature getPackageSignature(String packageName, PackageManager pm) throws Exception {
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Only the first signature is compared, and a package with an empty signature array is
        // reported as an exception rather than as a mismatch.
        if (packageInfo.signatures.length > 0) {
            return packageInfo.signatures[0];
        } else {
            throw new SignatureException("No signature for package");
        }

    }

    /**
     * @return currently running app processes with their memory usage
     */
    private static ArrayList<AppsCleanRamListItem> getRunningApps(Context context) {
        ArrayList<AppsCleanRamListItem> apps = new ArrayList<AppsCleanRamListItem>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcesses) {
            int pid = runningAppProcessInfo.pid;
            String processName = runningAppProcessInfo.processName;
            ApplicationInfo ai = null;
            try {
                // Process names that are not package names throw NameNotFoundException here, which
                // leaves ai null and the label empty.
                ai = pm.getApplicationInfo(processName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "");

            // One pid is passed, so the array normally holds one entry. Its values are in kB and
            // are stored as bytes; for example, a PSS of 2048 kB becomes 2097152.
            Debug.MemoryInfo[] memoryInfoArray = activityManager
                    .getProcessMemoryInfo(new int[]{pid});
            for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {

                apps.add(new AppsCleanRamListItem(applicationName, processName, pid,
                        pidMemoryInfo.getTotalPrivateDirty() * 1024, pidMemoryInfo.getTotalPss() * 1024, pidMemoryInfo.getTotalSharedDirty() * 1024));
            }
        }
        return apps;
    }

    /**
     * Unlike getDownloadedApps, this keeps system-image apps as well; the last constructor
     * argument is always 0L.
     */
    public static ArrayList<AppsCleanUnusedListItem> getAllApps(Context context) {
        ArrayList<AppsCleanUnusedListItem> listItems = new ArrayList<AppsCleanUnusedListItem>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            listItems.add(
                    new AppsCleanUnusedListItem(packageInfo.uid,
                            packageInfo.packageName,
                            pm.getApplicationLabel(packageInfo).toString(), 0L));
        }
        return listItems;
    }

    public static ArrayList<AppsCleanUnusedListItem> getDownloadedApps(Context context) {
        ArrayList<AppsCleanUnusedListItem> listItems = new ArrayList<AppsCleanUnusedListItem>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            Log.d(TAG, "Installed package :" + packageInfo.packageName);
            // A clear FLAG_SYSTEM bit means the app is not part of the system image; updated
            // system apps keep the bit set and are skipped.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                listItems.add(
                        new AppsCleanUnusedListItem(packageInfo.uid,
                                packageInfo.packageName,
                                pm.getApplicationLabel(packageInfo).toString(), 0L));
            }
        }
        return listItems;
    }

    /**
     * Missing long keys read as 0, and a missing KEY_RESULT leaves the list null. The cast is
     * unchecked, so the stored value must be the ArrayList written by doExecute.
     */
    public static ResultData parseResultData(Bundle resultData) {
        ResultData res = new ResultData();
        res.runningAppsForClean = (ArrayList<AppsCleanRamListItem>) resultData.getSerializable(KEY_RESULT);
        res.totalMemory = resultData.getLong(KEY_TOTAL_MEMORY);
        res.availableMemory = resultData.getLong(KEY_AVAILABLE_MEMORY);
        return res;
    }

    /**
     * Filters the running apps first and then samples memory, so the two figures come from
     * slightly different moments. The result is delivered before the diagnostic logging runs.
     */
    @Override
    public void doExecute(Intent intent, Context context, ResultReceiver callback) {
        Bundle data = new Bundle();
        ArrayList<AppsCleanRamListItem> runningApps = getFilteredRunningApps(context);
        data.putSerializable(KEY_RESULT, runningApps);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        long totalRam = getTotalRAM(context);
        long availableRam = mi.availMem;
        data.putLong(KEY_TOTAL_MEMORY, totalRam);
        data.putLong(KEY_AVAILABLE_MEMORY, availableRam);
        data.putBoolean(KEY_NEED_UPDATE_UI, needUpdateUI);
        notifySuccess(data, callback);

        Log.i("RAM", " memoryInfo.availMem " + UIUtils.byteCountToDisplaySizeWithUnits(availableRam) + "\n");
        Log.i("RAM", " memoryInfo.threshold " + UIUtils.byteCountToDisplaySizeWithUnits(mi.threshold) + "\n");
        Log.i("RAM", " memoryInfo.totalMem " + UIUtils.byteCountToDisplaySizeWithUnits(totalRam) + "\n");
        Log.i("RAM", " __________________________________________________________________________");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (needUpdateUI ? 1 : 0));
    }

    /**
     * On API 16 and later, reads MemoryInfo.totalMem. On older releases it parses /proc/meminfo
     * and returns 0 if reading the file throws IOException.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private long getTotalRAM(Context context) {
        double totRam;
        long totalBytes = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            totalBytes = mi.totalMem;
        } else {
            totRam = 0;
            String vals = "";
            try {
                // first line of /proc/meminfo holds the total in kB
                RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                String load = reader.readLine();
                Pattern p = Pattern.compile("(\\d+)");
                Matcher m = p.matcher(load);
                // Keeps the last run of digits on the line; "MemTotal:  1884416 kB" gives
                // "1884416", which becomes 1884416 * 1024 = 1929641984 bytes.
                while (m.find()) {
                    vals = m.group(1);
                }
                reader.close();
                totRam = Double.parseDouble(vals);
                totalBytes = (long) (totRam * 1024);
                return totalBytes;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return totalBytes;
    }

    /**
     * Holds the unpacked results of doExecute. The parcel order (list, total memory, available
     * memory) must match between the private constructor and writeToParcel.
     */
    public static class ResultData implements Parcelable {

        public static final Parcelable.Creator<ResultData> CREATOR = new Parcelable.Creator<ResultData>() {
            public ResultData createFromParcel(Parcel source) {
                return new ResultData(source);
            }

            public ResultData[] newArray(int size) {
                return new ResultData[size];
            }
        };
        /**
         * Package-private, so parseResultData fills the fields directly; the list stays null and
         * the sizes 0 until they are set.
         */
        ArrayList<AppsCleanRamListItem> runningAppsForClean = null;
        long totalMemory = 0;
        long availableMemory = 0;

        public ResultData() {

        }

        private ResultData(final Parcel in) {
            runningAppsForClean = (ArrayList<AppsCleanRamListItem>) in.readSerializable();
            totalMemory = in.readLong();
            availableMemory = in.readLong();
        }

        public ArrayList<AppsCleanRamListItem> getRunningAppsForClean() {
            return runningAppsForClean;
        }

        public long getTotalMemory() {
            return totalMemory;
        }

        public long getAvailableMemory() {
            return availableMemory;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeSerializable(runningAppsForClean);
            dest.writeLong(totalMemory);
            dest.writeLong(availableMemory);
        }
    }


}
