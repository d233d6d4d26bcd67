/*
 * Runs a battery-level bubble as a single overlay window whose view is kept in the bubble field:
 * null while no window is added, set while one is. Each start intent's action picks a path through
 * showBubble, hideBubble, updateBubble and checkLauncher. showBubble runs before updateBubble or
 * checkLauncher on every path that uses them, because both read bubble without a null check. The
 * hide action removes the window and stops the service, and onDestroy removes any window still
 * present.
 */
package com.telsavan.batterysaver.service.widget;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.WidgetActivity;
import com.telsavan.batterysaver.utils.UIUtils;

import java.util.List;

/**
 * Floating bubble with the battery level, kept in an overlay window and shown only while the home
 * screen is in front. A tap opens WidgetActivity. AlarmFunctions schedules the update and launcher
 * check actions.
 */
public class WidgetManagerService extends Service {
    public static final String ACTION_SHOW_BUBBLE = "com.telsavan.batterysaver.action.SHOW_BUBBLE";
    public static final String ACTION_HIDE_BUBBLE = "com.telsavan.batterysaver.action.HIDE_BUBBLE";
    public static final String ACTION_UPDATE_BUBBLE = "com.telsavan.batterysaver.action.UPDATE_BUBBLE";
    public static final String ACTION_UPDATE_BUBBLE_FULL = "com.telsavan.batterysaver.action.UPDATE_BUBBLE_FULL";
    public static final String ACTION_CHECK_LAUNCHER_BUBBLE = "com.telsavan.batterysaver.action.CHECK_LAUNCHER_BUBBLE";

    /**
     * Set to a new view just before it is added to the window manager, and cleared right after
     * hideBubble removes it.
     */
    private TextView bubble;

    @Override
    public void onCreate() {
        super.onCreate();
        // A service gets no theme from the manifest; the bubble colours are theme attributes.
        setTheme(R.style.AppTheme);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_NOT_STICKY means a service killed by the system is not restarted until the next
     * explicit start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_HIDE_BUBBLE.equals(action)) {
            hideBubble();
            // After stopSelf, onDestroy calls hideBubble again, which finds bubble null and does
            // nothing.
            stopSelf();
        } else if (ACTION_UPDATE_BUBBLE_FULL.equals(action)) {
            // Rebuilds the window, then places it as the launcher check does.
            hideBubble();
            showBubble();
            checkLauncher();
        } else if (ACTION_UPDATE_BUBBLE.equals(action)) {
            showBubble();
            // showBubble sets the text only when it creates the window, so an already shown bubble
            // needs this explicit refresh.
            updateBubble();
        } else {
            // ACTION_SHOW_BUBBLE and ACTION_CHECK_LAUNCHER_BUBBLE
            showBubble();
            checkLauncher();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the view here keeps the overlay window from outliving the service.
        hideBubble();
        super.onDestroy();
    }

    // Adds the bubble window once; later calls keep the one already shown.
    private void showBubble() {
        // Without this guard a second window would be added and the first could no longer be
        // removed, since only the latest view is kept.
        if (bubble != null) {
            return;
        }
        bubble = new TextView(this);
        bubble.setTextColor(Color.WHITE);
        bubble.setGravity(Gravity.CENTER);
        // 8 dp converted to pixels. For example, a density of 2.0 gives 16 px on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        bubble.setPadding(padding, padding, padding, padding);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WidgetManagerService.this, WidgetActivity.class);
                // The activity is started from a service context, which has no task of its own, so
                // a new task is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // TYPE_APPLICATION_OVERLAY is required from API 26, and TYPE_PHONE is used below it.
        // FLAG_NOT_FOCUSABLE keeps key input with the app beneath the bubble.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the bubble to the top right corner of the screen.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(bubble, params);
        // Gives the new view its first text and colour.
        updateBubble();
    }

    private void hideBubble() {
        if (bubble != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(bubble);
            bubble = null;
        }
    }

    private void updateBubble() {
        float level = App.get().getBatteryDataController().getCurrentLevel();
        // The float level is truncated, not rounded. For example, 57.9 shows as "57%".
        bubble.setText((int) level + "%");
        bubble.setBackgroundColor(UIUtils.getColorForBatteryLevel(this, level));
    }

    // The bubble shows only while the task in front belongs to a home screen app.
    private void checkLauncher() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the single topmost task is requested.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        boolean isLauncherInFront = false;
        if (!tasks.isEmpty()) {
            String topPackage = tasks.get(0).topActivity.getPackageName();
            // Every activity that answers the home intent counts. With several home apps
            // installed, any of them in front shows the bubble.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            for (ResolveInfo info : getPackageManager().queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (info.activityInfo.packageName.equals(topPackage)) {
                    isLauncherInFront = true;
                }
            }
        }
        // GONE hides the view but leaves the window added, so a later check can show it again
        // without rebuilding it.
        bubble.setVisibility(isLauncherInFront ? View.VISIBLE : View.GONE);
    }
}
