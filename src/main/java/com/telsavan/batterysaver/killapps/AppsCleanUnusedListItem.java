package com.telsavan.batterysaver.killapps;

/**
 * An installed app as listed by GetRunningApps: its uid, package, label and size in bytes.
 */
public class AppsCleanUnusedListItem {

    private int uid;
    private String packageName;
    private String appName;
    private long size;

    public AppsCleanUnusedListItem(int uid, String packageName, String appName, long size) {
        this.uid = uid;
        this.packageName = packageName;
        this.appName = appName;
        this.size = size;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
