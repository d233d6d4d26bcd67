/*
 * Base for drawer rows: it holds the id, icon, title, bubble flag, click listener and lazily built
 * view. Subclasses build the view and draw the data into it. showBubble and resetToDefState change
 * the flag and then redraw, so they depend on how each subclass's updateViewData treats a view
 * that may not exist yet.
 */
package com.telsavan.batterysaver.ui.sidebar;

import android.content.Context;
import android.view.View;

public abstract class DrawerItem {
    protected int itemId;
    protected Context context;
    protected CharSequence title;
    protected int iconResId;
    protected boolean isNeedBubble;
    protected View view;
    protected View.OnClickListener onClickListener;

    protected DrawerItem(Context context, int itemId, int iconResId, CharSequence title, boolean isNeedBubble) {
        this.itemId = itemId;
        this.context = context;
        this.iconResId = iconResId;
        this.title = title;
        this.isNeedBubble = isNeedBubble;
    }

    public abstract View getView();

    public abstract void updateViewData();

    public abstract int getItemId();

    /**
     * Returns this so factory code can chain the call onto the constructor. Subclasses read the
     * listener only when they first build the view.
     */
    public DrawerItem addOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isNeedBubble() {
        return isNeedBubble;
    }

    public void setNeedBubble(boolean needBubble) {
        isNeedBubble = needBubble;
    }

    /**
     * Redrawing here makes the change visible without rebuilding the view.
     */
    public void showBubble() {
        setNeedBubble(true);
        updateViewData();
    }

    public void resetToDefState() {
        setNeedBubble(false);
        updateViewData();
    }
}
