/*
 * Checks the floating battery bubble that WidgetManagerService draws as a single window view.
 * Intents with its actions show it, update its level, hide or reveal it depending on the
 * foreground app, and remove it. The settings switch in BatteryMainActivity starts or stops the
 * service together with its alarms. topTask fakes the foreground app, send delivers one action to
 * a service controller, and bubbleAlarms counts the scheduled alarms aimed at the service.
 */
package com.telsavan.batterysaver.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.TestApp;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.ui.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetManagerServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void topTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A single task is listed, so it is the one on top.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private void send(ServiceController<WidgetManagerService> controller, String action) {
        // Every call delivers a fresh start command to the same service instance with start id 1.
        controller.withIntent(new Intent(app, WidgetManagerService.class).setAction(action)).startCommand(0, 1);
    }

    @Test
    public void bubbleShowsLevelOnlyOverHomeScreenAndOpensWidget() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Main";
        // Registers com.example.home as the launcher, so putting its task on top means the home
        // screen is showing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        topTask("com.example.home");

        ServiceController<WidgetManagerService> controller =
                Robolectric.buildService(WidgetManagerService.class).create();
        send(controller, WidgetManagerService.ACTION_SHOW_BUBBLE);
        ShadowWindowManagerImpl windows =
                Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // Showing adds exactly one view to the window manager, the bubble's text view.
        assertEquals(1, views.size());
        TextView bubble = (TextView) views.get(0);
        // 80 comes from the battery broadcast that TestApp sends at startup.
        assertEquals("80%", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());

        TestApp.sendBattery(app, 35, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A new sticky broadcast alone is not checked; the update action is what refreshes the
        // text to 35%.
        send(controller, WidgetManagerService.ACTION_UPDATE_BUBBLE);
        assertEquals("35%", bubble.getText().toString());

        topTask(app.getPackageName());
        send(controller, WidgetManagerService.ACTION_CHECK_LAUNCHER_BUBBLE);
        // With this app on top instead of the launcher, the check keeps the view in the window but
        // sets it to GONE.
        assertEquals(View.GONE, bubble.getVisibility());

        // performClick runs the click listener even though the view is GONE.
        bubble.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), started.getComponent().getClassName());

        send(controller, WidgetManagerService.ACTION_HIDE_BUBBLE);
        // Hiding removes the view from the window manager.
        assertTrue(windows.getViews().isEmpty());
    }

    private int bubbleAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm counts only when its PendingIntent's saved intent names
            // WidgetManagerService as its component.
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (WidgetManagerService.class.getName().equals(target.getClassName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void settingsSwitchStartsAndStopsBubbleWithItsAlarms() {
        Intent intent = new Intent(app, BatteryMainActivity.class);
        // Navigation item 5 opens the settings screen, whose PreferenceFragment is read from
        // main_container.
        intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 5);
        BatteryMainActivity activity = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment settings =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        Preference widget = settings.findPreference(app.getString(R.string.pref_key_general_show_widget));

        shadowOf(activity).clearStartedServices();
        // The change listener is called directly instead of toggling the preference through its
        // UI.
        widget.getOnPreferenceChangeListener().onPreferenceChange(widget, true);
        assertEquals(WidgetManagerService.ACTION_SHOW_BUBBLE, shadowOf(activity).getNextStartedService().getAction());
        // Switching on starts the service with the show action and schedules three alarms aimed at
        // it.
        assertEquals(3, bubbleAlarms());

        widget.getOnPreferenceChangeListener().onPreferenceChange(widget, false);
        assertEquals(WidgetManagerService.ACTION_HIDE_BUBBLE, shadowOf(activity).getNextStartedService().getAction());
        // Switching off sends the hide action and cancels all of the service's alarms.
        assertEquals(0, bubbleAlarms());
    }
}
