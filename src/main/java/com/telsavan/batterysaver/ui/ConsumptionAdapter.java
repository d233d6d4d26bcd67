/*
 * Shows one row per app with its icon, name and drain percent, and handles the row's close button.
 * A press on that button force-stops the app when this app's accessibility service is enabled and
 * otherwise opens the app's system settings page or, on some presses, a dialog offering
 * automation. That choice rests on a press counter stored through PrefUtil, so it persists between
 * sessions. The adapter reads the caller's list directly and holds the activity for inflating
 * rows, starting intents and showing toasts.
 */
package com.telsavan.batterysaver.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.accessibility.ActionAfterForceStopFinished;
import com.telsavan.batterysaver.accessibility.AppInfoManager;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.consumption.DrainApp;
import com.telsavan.batterysaver.ui.view.materialdialog.MaterialDialog;
import com.telsavan.batterysaver.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists apps by battery drain. The close button force-stops the app when this app's accessibility
 * service is enabled; otherwise it opens the app's settings page, or every 20th press shows a
 * dialog offering automation.
 */
public class ConsumptionAdapter extends RecyclerView.Adapter<ConsumptionAdapter.ConsumptionViewHolder> {

    /**
     * Rows in display order; positions passed by RecyclerView index straight into this list, and
     * getItemCount reports its size.
     */
    private ArrayList<DrainApp> items;

    private Activity activity;

    /**
     * Taken from the activity once in the constructor and reused for every icon and name lookup
     * during binding.
     */
    private PackageManager packageManager;

    public ConsumptionAdapter(Activity context, ArrayList<DrainApp> items) {
        this.activity = context;
        this.items = items;
        packageManager = context.getPackageManager();
    }

    @Override
    public ConsumptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ConsumptionViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_battery_consumption, parent, false));
    }

    @Override
    public void onBindViewHolder(ConsumptionViewHolder holder, int position) {
        final DrainApp item = items.get(position);

        // set app icon
        try {
            // If the package can no longer be found, the row still binds, showing the default
            // launcher icon instead.
            holder.appIcon.setImageDrawable(item.getAppIcon(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            holder.appIcon.setImageResource(R.drawable.ic_launcher_default);
        }
        // set app name
        holder.appName.setText(item.getAppName(packageManager));

        // set consumption percent
        holder.consumptionValue.setText((int)item.getPercent() + "%");

        // A new listener is set on every bind and captures this row's item, so a recycled holder
        // always acts on the app it currently shows.
        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventSender.getInstance().sendKillAppEvent();
                AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);

                // This is true only when this app's own accessibility service is enabled.
                if (AppInfoManager.isServiceEnabled(accessibilityManager)) {
                    // The approval event is sent only once; isAccessibilitySent gates any repeat
                    // on later presses.
                    if (!EventSender.getInstance().isAccessibilitySent(activity))
                        EventSender.getInstance().sendAccessibilityApprovedEvent(activity);
                    List<String> apps = new ArrayList<>(1);
                    apps.add(item.getPackageName());
                    // The list holds the single package of this row; once the stop finishes, the
                    // action starts BatteryMainActivity.
                    App.get().getAppInfoManager().forceStopApps(apps, ActionAfterForceStopFinished.getStartActivityAction(BatteryMainActivity.class, null, activity), activity);
                } else {

                    // Press counter with a default of 15 when nothing is stored. First press: 15
                    // becomes 16 and the settings page opens; presses two to four store 17, 18 and
                    // 19; the fifth reaches 20 and shows the dialog.
                    int count = PrefUtil.getInt(activity, "preessCount", "count", 15);

                    // After the dialog resets the counter to 0, presses 1 to 19 open the settings
                    // page and the 20th shows the dialog again.
                    if (++count >= 20) {
                        // Kept in a field so the button listeners created inside this builder
                        // chain can dismiss the dialog they belong to.
                        accessibilityDialog = new MaterialDialog(activity)
                                .setTitle(R.string.automate_froce_stop)
                                .setMessage(R.string.automate_description)
                                .setPositiveButton(activity.getString(R.string.enable_automation), activity.getResources().getColor(R.color.tc_btn_switch_mode), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        accessibilityDialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        Toast toast = Toast.makeText(activity, R.string.toast_enable_accessibility, Toast.LENGTH_LONG);
                                        toast.show();
                                        // The toast is shown before the accessibility settings
                                        // open so its hint appears along with that screen.
                                        activity.startActivity(intent);
                                    }
                                })
                                .setNegativeButton(activity.getString(R.string.dismiss), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        accessibilityDialog.dismiss();
                                    }
                                });
                        accessibilityDialog.show();
                        // Reset so the dialog branch is next reached after twenty more presses.
                        count = 0;
                    } else {
                        // The user is sent to the app's details page, where the toast asks them to
                        // force-stop it by hand.
                        startAppInfoActivity(item.getPackageName());
                        Toast toast = Toast.makeText(activity, activity.getString(R.string.fors_stop_text), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Saved in both branches, so the next press continues from 0 after the dialog
                    // or from the incremented value otherwise.
                    PrefUtil.saveInt(activity, "preessCount", "count", count);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's four views once per inflated row so binding only sets their content.
     */
    public static class ConsumptionViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;

        TextView appName;

        TextView consumptionValue;

        View btnClose;

        public ConsumptionViewHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            consumptionValue = (TextView) itemView.findViewById(R.id.consump_value);
            btnClose = itemView.findViewById(R.id.btn_close);
        }
    }

    /**
     * Holds the most recently built automation dialog; each dialog-branch press replaces it.
     */
    private MaterialDialog accessibilityDialog;

    /**
     * Opens the system details page for the given package, addressed by a package: URI.
     */
    public void startAppInfoActivity(String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivity(intent);

        } catch (ActivityNotFoundException anfe) { // fall back to the list of all applications
            // Used when no activity handles the details intent; the user lands on the full
            // application list instead.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            activity.startActivity(intent);
        }
    }
}
