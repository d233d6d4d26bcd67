/*
 * Binds a list of ApplicationListItem entries to list rows for the force-stopper screen. Each row
 * shows the app's label and icon, and rows in the stop list get their own styling. getView fills
 * the cheap parts of a row at once, then starts a LoadViewTask on the serial executor. The task
 * checks the package against runningApps in the background and, back on the UI thread, sets the
 * stop icon, running label, divider and click listeners. The holder's position field ties each
 * task to its row, so late results for a recycled row are dropped; setRunningApps must be called
 * before rows are bound.
 */
package com.telsavan.batterysaver.ui.forcestoper.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.forcestoper.ApplicationListItem;
import com.telsavan.batterysaver.utils.UIUtils;

import java.util.List;

public class ApplicationAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is shared with the caller: addItem and remove change it in place, and getCount and
     * getItem fall back to 0 and null when it is null.
     */
    private List<ApplicationListItem> appsList = null;
    /**
     * Package names of running apps, read on a background thread by every LoadViewTask; it must be
     * non-null by then, because the for-each loop throws on null.
     */
    private List<String> runningApps;

    private LayoutInflater layoutInflater;
    private PackageManager packageManager;

    public ApplicationAdapter(Context context, List<ApplicationListItem> appsList) {
        super();
        this.context = context;
        this.appsList = appsList;
        packageManager = context.getPackageManager();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return appsList != null ? appsList.size() : 0;
    }

    /** Implement of interface method*/
    @Override
    public ApplicationListItem getItem(int position) {
        return appsList != null ? appsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so an item's id changes when earlier items are added or
        // removed.
        return position;
    }

    /**
     * SeparatedListAdapter uses this size to decide whether a section header shows its empty
     * layout.
     */
    public int getItemsSize() {
        return appsList.size();
    }

    public void addItem(ApplicationListItem item) {
        appsList.add(item);
        // notifyDataSetChanged makes the attached list rebuild its rows after the change.
        notifyDataSetChanged();
    }

    public void remove(ApplicationListItem item) {
        // Removes the first element equal to item; a missing item leaves the list unchanged but
        // still triggers a refresh.
        appsList.remove(item);
        notifyDataSetChanged();
    }

    public ApplicationListItem getItem(String packageName) {
        // A linear scan that returns the first item whose package name matches, or null when none
        // does.
        for (ApplicationListItem item : appsList) {
            if (item.getApplicationInfo().packageName.equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    public void setRunningApps(List<String> apps) {
        this.runningApps = apps;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their child views cached in a ViewHolder tag; recycled
        // rows reuse that holder.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_app_stopper, parent, false);
            holder = new ViewHolder();
            holder.appName = (TextView) view.findViewById(R.id.app_name);
            // The layout's default text colors are saved before any stop-list color is applied, so
            // unlisted rows can be restored to them.
            holder.nameColors = holder.appName.getTextColors();
            holder.iconview = (ImageView) view.findViewById(R.id.app_icon);
            holder.running = (TextView) view.findViewById(R.id.tv_running);
            holder.addIcon = (ImageView) view.findViewById(R.id.iv_stop);
            holder.divider = view.findViewById(R.id.divider);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ApplicationListItem appItem = appsList.get(position);
        // Rows whose item has no ApplicationInfo are returned without being bound or given a load
        // task.
        if (appItem.getApplicationInfo() != null) {
            if (appItem.isInStopList()) {
                holder.appName.setTextColor(UIUtils.getColorForAttr(
                        context,
                        R.attr.fs_applist_item_appname_inlsit_txt_color));
                UIUtils.setBackgroundCompat(
                        view,
                        UIUtils.getDrawableForAttr(context, R.attr.fs_applist_item_selceted_bg_color));
            } else {
                // A recycled row may still carry the stop-list look.
                holder.appName.setTextColor(holder.nameColors);
                UIUtils.setBackgroundCompat(view, null);
            }
            // A checked item shows the checked drawable in place of the app icon; the app icon
            // loads synchronously here.
            if (!appItem.isChecked()) {
                holder.iconview.setImageDrawable(appItem.getApplicationInfo().loadIcon(packageManager));
            } else {
                holder.iconview.setImageDrawable(
                        UIUtils.getDrawableForAttr(context, R.attr.fs_applist_item_ic_checked));
            }
            holder.appName.setText(appItem.getApplicationInfo().loadLabel(packageManager));
            // Recording the position lets a pending task from an earlier binding detect reuse,
            // because its own mPosition will no longer match.
            holder.position = position;
            // SERIAL_EXECUTOR runs these tasks one at a time, in the order they were submitted.
            new LoadViewTask(position, holder, appItem).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
        }
        return view;
    }

    static class ViewHolder {
        TextView appName;
        ColorStateList nameColors;
        TextView running;
        ImageView addIcon;
        ImageView iconview;
        View divider;
        boolean isRunning = false;
        int position;
    }

    /**
     * Each task captures the holder, position and item at bind time; doInBackground works out the
     * running state and stop icon, and onPostExecute applies them to the row.
     */
    private class LoadViewTask extends AsyncTask<Void, Void, Void> {
        private int mPosition;
        private ViewHolder mHolder;
        private Drawable mStopIcon;
        private ApplicationListItem mAppItem;

        public LoadViewTask(int position, ViewHolder holder,
                            ApplicationListItem appItem) {
            mPosition = position;
            mHolder = holder;
            mAppItem = appItem;
        }

        @Override
        protected void onPostExecute(Void params) {
            // Skipped when the holder was rebound meanwhile, e.g. a task for position 3 finishing
            // after the row now shows position 12.
            if (mHolder.position == mPosition) {
                if (mAppItem.isInStopList()) {
                    mHolder.addIcon.setImageDrawable(mStopIcon);
                } else {
                    mHolder.addIcon.setImageResource(R.drawable.ic_stopper_add);
                }
                if (mHolder.isRunning) {
                    mHolder.running.setVisibility(View.VISIBLE);
                } else {
                    mHolder.running.setVisibility(View.GONE);
                }
                // INVISIBLE hides the last row's divider but keeps its space; with 5 items, only
                // position 4 hides it.
                mHolder.divider.setVisibility(
                        (mPosition == getCount() - 1 ? View.INVISIBLE : View.VISIBLE));
                mHolder.addIcon.setOnClickListener(mAppItem.getClickListener());
                mHolder.iconview.setOnClickListener(mAppItem.getCheckClickListener());
            }
        }

        @Override
        protected Void doInBackground(Void... objects) {
            // isRunning becomes true on the first matching package, and stays false otherwise.
            mHolder.isRunning = false;
            for (String pckg : runningApps) {
                if (pckg.equals(mAppItem.getApplicationInfo().packageName)) {
                    mHolder.isRunning = true;
                    break;
                } else {
                    mHolder.isRunning = false;
                }
            }
            // The icon is resolved from a theme attribute of the adapter's context, chosen by the
            // running state just computed.
            if (mHolder.isRunning) {
                mStopIcon = UIUtils.getDrawableForAttr(context, R.attr.fs_applist_item_ic_stop);
            } else {
                mStopIcon = UIUtils.getDrawableForAttr(context, R.attr.fs_applist_item_ic_stopped);
            }
            return null;
        }
    }
}
