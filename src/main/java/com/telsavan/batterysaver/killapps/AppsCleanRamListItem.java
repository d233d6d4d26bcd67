/*
 * Holds one running process's identity (app name, process name, pid) and three memory totals in
 * bytes, and is Serializable so it can travel between components. Equality and hashing use only
 * the identity fields. Because of that, the memory figures can be updated through the setters
 * without changing how the item compares or hashes. toString shows the sizes in human-readable
 * units through UIUtils.
 */
package com.telsavan.batterysaver.killapps;

import com.telsavan.batterysaver.utils.UIUtils;

import java.io.Serializable;

public class AppsCleanRamListItem implements Serializable {

    private String mProcessName;
    private String appName;
    private int mPId;
    private long mSizeTotalPrivateDirty;
    private long mSizeTotalPss;
    private long mSizeTotalSharedDirty;

    /**
     * The constructor is the only way to set appName, since it has no setter; every other field
     * can be replaced later.
     */
    public AppsCleanRamListItem(String appName, String processName, int pId, long sizeTotalPrivateDirty, long sizeTotalPss, long sizeTotalSharedDirty) {
        this.mProcessName = processName;
        this.appName = appName;
        this.mPId = pId;
        this.mSizeTotalPrivateDirty = sizeTotalPrivateDirty;
        this.mSizeTotalPss = sizeTotalPss;
        mSizeTotalSharedDirty = sizeTotalSharedDirty;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public void setProcessName(String processName) {
        this.mProcessName = processName;
    }

    public String getAppName() {
        return appName;
    }

    public int getPId() {
        return mPId;
    }

    public void setPId(int pId) {
        this.mPId = pId;
    }

    public long getSizeTotalPrivateDirty() {
        return mSizeTotalPrivateDirty;
    }

    public void setSizeTotalPrivateDirty(long sizeTotalPrivateDirty) {
        this.mSizeTotalPrivateDirty = sizeTotalPrivateDirty;
    }

    public long getSizeTotalPss() {
        return mSizeTotalPss;
    }

    public void setSizeTotalPss(long sizeTotalPss) {
        this.mSizeTotalPss = sizeTotalPss;
    }

    public long getSizeTotalSharedDirty() {
        return mSizeTotalSharedDirty;
    }

    public void setSizeTotalSharedDirty(long sizeTotalSharedDirty) {
        this.mSizeTotalSharedDirty = sizeTotalSharedDirty;
    }

    @Override
    public String toString() {
        // Multi-line debug text; the three sizes go through UIUtils for unit formatting, and
        // appName is left out.
        return "AppsCleanRamListItem{" +
                "\nmProcessName='" + mProcessName + '\'' +
                ",\nmPId=" + mPId +
                ",\nmSizeTotalPrivateDirty=" + UIUtils.byteCountToDisplaySizeWithUnits(mSizeTotalPrivateDirty) +
                ",\nmSizeTotalPss=" + UIUtils.byteCountToDisplaySizeWithUnits(mSizeTotalPss) +
                ",\nmSizeTotalSharedDirty=" + UIUtils.byteCountToDisplaySizeWithUnits(mSizeTotalSharedDirty) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppsCleanRamListItem)) return false;

        AppsCleanRamListItem that = (AppsCleanRamListItem) o;

        // Null-safe comparison of pid, appName and process name: two nulls count as equal, one
        // null against a value does not. The memory sizes are ignored, so the same process
        // measured twice is still equal.
        return mPId == that.mPId && !(appName != null ? !appName.equals(that.appName) : that.appName != null) && !(mProcessName != null ? !mProcessName.equals(that.mProcessName) : that.mProcessName != null);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, with null contributing 0, so equal items
        // always land in the same hash bucket.
        int result = mProcessName != null ? mProcessName.hashCode() : 0;
        result = 31 * result + (appName != null ? appName.hashCode() : 0);
        result = 31 * result + mPId;
        return result;
    }
}
