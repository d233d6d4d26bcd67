/*
 * Schedules and cancels repeating wall-clock alarms that wake the device and start services. The
 * public methods pass a first delay, a period and an action to one helper, which wraps an Intent
 * for WidgetManagerService in a PendingIntent. Cancelling rebuilds the same Intent so the alarm
 * manager can match it. Because each action gives a distinct PendingIntent, several alarms for the
 * same service coexist and can be cancelled one at a time.
 */
package com.telsavan.batterysaver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telsavan.batterysaver.service.widget.WidgetManagerService;

import java.util.Calendar;

public class AlarmFunctions {
    /**
     * Milliseconds between battery rescans, used as both first delay and period: 20 seconds.
     */
    public static final int BATTERY_RESCAN_DELAY = 20000;
    public static final int BUBBLE_VISIBILITY_CHECK_INTERVAL = 1000;

    public static void scheduleNotificationAlarm(Context context, long firsStartAfter, long period) {

        Intent intentAlarm = new Intent(context, MyAlarmService.class);
        PendingIntent pendingIntentAlarmService = PendingIntent.getService(context, 0, intentAlarm, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(System.currentTimeMillis());

        // The cast applies before the division, so the delay is cut to whole seconds: a first
        // delay of 60000 adds 60 seconds, while 1500 would add only 1.
        c.add(Calendar.SECOND, (int) firsStartAfter / 1000);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), period, pendingIntentAlarmService);
    }

    public static void scheduleBubbleAlarm(Context context) {
        // Full update hourly, quick refresh every 20 seconds and launcher check every second; all
        // three share request code 0 and differ only by action.
        scheduleBubble(context, Config.PERIOD_FOR_SERVICE_RUN, Config.PERIOD_FOR_SERVICE_RUN, WidgetManagerService.ACTION_UPDATE_BUBBLE_FULL);
        scheduleBubble(context, BATTERY_RESCAN_DELAY, BATTERY_RESCAN_DELAY, WidgetManagerService.ACTION_UPDATE_BUBBLE);
        scheduleBubble(context, BUBBLE_VISIBILITY_CHECK_INTERVAL, BUBBLE_VISIBILITY_CHECK_INTERVAL, WidgetManagerService.ACTION_CHECK_LAUNCHER_BUBBLE);
    }

    public static void scheduleNotificationWidgetAlarm(Context context) {
        // Same as above without the launcher check, except that the first full update comes after
        // 1 second instead of after a whole period.
        scheduleBubble(context, BUBBLE_VISIBILITY_CHECK_INTERVAL, Config.PERIOD_FOR_SERVICE_RUN, WidgetManagerService.ACTION_UPDATE_BUBBLE_FULL);
        scheduleBubble(context, BATTERY_RESCAN_DELAY, BATTERY_RESCAN_DELAY, WidgetManagerService.ACTION_UPDATE_BUBBLE);
    }

    private static void scheduleBubble(Context context, long firsStartAfter, long period, String type) {

        Intent intentAlarm = new Intent(context, WidgetManagerService.class);
        intentAlarm.setAction(type);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so setting the alarm again replaces
        // the earlier alarm for that action instead of adding a second one.
        PendingIntent pendingIntentBubbleService = PendingIntent.getService(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(System.currentTimeMillis());

        c.add(Calendar.SECOND, (int) firsStartAfter / 1000);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), period, pendingIntentBubbleService);
    }

    public static void cancelBubble(Context context) {
        cancelBubbleInternal(context, WidgetManagerService.ACTION_UPDATE_BUBBLE_FULL);
        cancelBubbleInternal(context, WidgetManagerService.ACTION_UPDATE_BUBBLE);
        cancelBubbleInternal(context, WidgetManagerService.ACTION_CHECK_LAUNCHER_BUBBLE);
    }

    public static void cancelBubbleLauncher(Context context) {
        cancelBubbleInternal(context, WidgetManagerService.ACTION_CHECK_LAUNCHER_BUBBLE);
    }

    private static void cancelBubbleInternal(Context context, String type) {
        Intent intent = new Intent(context, WidgetManagerService.class);
        intent.setAction(type);
        // Component and action must equal those used in scheduleBubble, otherwise the alarm
        // manager finds no alarm to cancel.
        PendingIntent pendingIntentBubbleService = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntentBubbleService);
    }
}
