/*
 * Holds one installed application for the force-stop list together with its row state: whether it
 * is in the stop list, whether it is checked during multi-selection, and the two click listeners
 * its row uses. Only the stop-list flag and the checked flag change after construction, and the
 * owning list flips them as it moves items between sections.
 */
package com.telsavan.batterysaver.ui.forcestoper;

import android.content.pm.ApplicationInfo;
import android.view.View;

public class ApplicationListItem {

    private ApplicationInfo applicationInfo;
    private boolean isInStopList;
    private View.OnClickListener clickListener;
    private View.OnClickListener checkClickListener;
    /**
     * Starts unchecked; the selection code sets it and clears it again when the selection ends.
     */
    private boolean isChecked = false;

    public ApplicationListItem(ApplicationInfo applicationInfo, boolean isInStopList, View.OnClickListener clickListener, View.OnClickListener checkClickListener) {
        this.applicationInfo = applicationInfo;
        this.isInStopList = isInStopList;
        this.clickListener = clickListener;
        this.checkClickListener = checkClickListener;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public boolean isInStopList() {
        return isInStopList;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setIsInStopList(boolean isInStopList) {
        this.isInStopList = isInStopList;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public View.OnClickListener getCheckClickListener() {
        return checkClickListener;
    }
}
