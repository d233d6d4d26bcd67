/*
 * Robolectric tests of MyAlarmService, the hourly service that posts notifications. Each test sets
 * up the battery level, the running processes and timestamps in shared preferences. Then
 * startAlarm creates and starts the service, waits for the background thread it spawns and returns
 * the intent of notification MyAlarmService.NOTIFICATION_ID. The tests cover the extras and labels
 * of each reminder, the battery and running-app thresholds, the waits after install and between
 * notices, and when notifications 2545, 2549 and 99 appear.
 */
package com.telsavan.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telsavan.batterysaver.ui.prolongation.ProlongationActivity;
import com.telsavan.batterysaver.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestProcesses.ShadowMemoryActivityManager.class)
public class MyAlarmServiceTest {

    /**
     * These keys are literals, not service constants, so a mismatch shows up as a missing extra or
     * a default preference value rather than a compile error.
     */
    private static final String CONF = "check_notif_conf";
    private static final String BATTERY_FIRST = "NOTIFICATION_CLICK_LEY_PROLONGATION_KEY_BATTERY_FIRST";
    private static final String BATTERY_SECOND = "NOTIFICATION_CLICK_LEY_PROLONGATION_KEY_BATTERY_SECOND";
    private static final String RUNNING_APPS = "NOTIFICATION_CLICK_LEY_PROLONGATION_KEY_RUNNING_APPS";

    private App app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void lowBatteryReminderOpensProlongationWithItsOwnExtras() throws Exception {
        // An instD of 1 ms after the epoch makes the install look far older than a day, so the
        // install wait never blocks these reminders.
        installedLongAgo();
        Intent first = remind(25);
        assertEquals(ProlongationActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("Low Battery 011", first.getStringExtra(MyAlarmService.NOTIFICATION_CLICK_LABEL_KEY));
        assertTrue(first.getBooleanExtra(BATTERY_SECOND, false));

        Intent second = remind(5);
        assertEquals("Low Battery 021", second.getStringExtra(MyAlarmService.NOTIFICATION_CLICK_LABEL_KEY));
        assertTrue(second.getBooleanExtra(BATTERY_FIRST, false));
        assertFalse(second.hasExtra(BATTERY_SECOND));
    }

    @Test
    public void reminderThresholds() throws Exception {
        installedLongAgo();
        // 31 % gets nothing, 30 % down to 11 % gets the second-level reminder, and 10 % and below
        // get the first-level one.
        assertNull(remind(31));
        assertTrue(remind(30).getBooleanExtra(BATTERY_SECOND, false));
        assertTrue(remind(11).getBooleanExtra(BATTERY_SECOND, false));
        assertTrue(remind(10).getBooleanExtra(BATTERY_FIRST, false));

        String[] apps = new String[10];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = "com.example.app" + i;
        }
        // At 80 %, above the battery thresholds, only the app count can trigger a notice: nine
        // apps give none and ten do.
        TestProcesses.run(app, Arrays.copyOf(apps, 9));
        assertNull(remind(80));
        TestProcesses.run(app, apps);
        assertTrue(remind(80).getBooleanExtra(RUNNING_APPS, false));
        Notification notification = shadowOf(notificationManager).getNotification(MyAlarmService.NOTIFICATION_ID);
        // The count in the text is the number of running apps passed to TestProcesses.
        assertEquals("10 apps are running secretly!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void reminderWaitsADayAfterInstallThenTwoDaysBetweenNotices() throws Exception {
        // With no instD stored, the first start records the install time and posts nothing, even
        // at 5 %.
        TestApp.sendBattery(app, 5, 0);
        assertNull(startAlarm());
        assertTrue(PrefUtil.getLong(app, CONF, "instD", 0) > 0);
        // 23 hours after install is too soon and 25 hours is enough, so the install wait is one
        // day; the later pair, 47 and 49 hours since the last notice, shows two days between
        // notices.
        PrefUtil.saveLong(app, CONF, "instD", hoursAgo(23));
        assertNull(startAlarm());
        PrefUtil.saveLong(app, CONF, "instD", hoursAgo(25));
        assertNotNull(startAlarm());

        // The earlier notice is cleared, because startAlarm looks up the notification by id and
        // would otherwise find the old one.
        notificationManager.cancelAll();
        PrefUtil.saveLong(app, CONF, "last_notif_time", hoursAgo(47));
        assertNull(startAlarm());
        PrefUtil.saveLong(app, CONF, "last_notif_time", hoursAgo(49));
        assertNotNull(startAlarm());
    }

    @Test
    public void hourlyServicePostsRemoveAdsAndCrossPromotionOnTheirOwnTimes() throws Exception {
        // With no first-launch times stored, none of the three other notifications is posted.
        startAlarm();
        assertNull(shadowOf(notificationManager).getNotification(2545));
        assertNull(shadowOf(notificationManager).getNotification(2549));
        assertNull(shadowOf(notificationManager).getNotification(99));

        // A first launch just over an hour ago in these two tables makes 2545 and 2549 due, while
        // 99 still waits.
        PrefUtil.saveLong(app, "prefdb_naparka_table", "keydb_first_launch", hoursAgo(1) - 60000);
        PrefUtil.saveLong(app, "prefapplocaker_naparka_table", "keydb_first_launch", hoursAgo(1) - 60000);
        startAlarm();
        assertNotNull(shadowOf(notificationManager).getNotification(2545));
        assertNotNull(shadowOf(notificationManager).getNotification(2549));
        assertNull(shadowOf(notificationManager).getNotification(99));

        // A first launch 73 hours ago in this table makes notification 99 due, and its intent asks
        // to start at navigation item 10.
        PrefUtil.saveLong(app, "prefdbs_tapjoy_table", "keydbs_first_launch", hoursAgo(73));
        startAlarm();
        Notification removeAds = shadowOf(notificationManager).getNotification(99);
        assertEquals(10, shadowOf(removeAds.contentIntent).getSavedIntent()
                .getIntExtra("EXTRA_KEY_START_NAVIGATION_ITEM", 0));
    }

    private static long hoursAgo(int hours) {
        // The L suffix forces long arithmetic; in int, hours * 3600000 would overflow past about
        // 596 hours.
        return System.currentTimeMillis() - hours * 3600000L;
    }

    private void installedLongAgo() {
        PrefUtil.saveLong(app, CONF, "instD", 1);
    }

    /**
     * Starts the service at the given battery level with no earlier notice, and returns the intent
     * that notification 4242 opens, or null when none was posted.
     */
    private Intent remind(int level) throws Exception {
        // Resetting last_notif_time to 0 and clearing notifications makes each call independent of
        // the reminder before it, so the two-day wait never blocks it.
        TestApp.sendBattery(app, level, 0);
        PrefUtil.saveLong(app, CONF, "last_notif_time", 0);
        notificationManager.cancelAll();
        return startAlarm();
    }

    /**
     * Starts the hourly service as its alarm does and waits for the check thread it starts.
     */
    private Intent startAlarm() throws Exception {
        // Pending main-looper work, such as a battery broadcast sent just before, runs before the
        // service starts.
        ShadowLooper.idleMainLooper();
        // Threads that exist before the start are recorded, so only new ones are joined; the name
        // filter picks plain Java threads, whose default names begin with "Thread-".
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Robolectric.buildService(MyAlarmService.class).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                // Waits up to ten seconds per thread; a thread still running after that is not
                // waited for, and the check below may then find no notice.
                thread.join(10000);
            }
        }
        Notification notification = shadowOf(notificationManager).getNotification(MyAlarmService.NOTIFICATION_ID);
        // Robolectric's shadow exposes the intent saved inside the PendingIntent.
        return notification == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
    }
}
