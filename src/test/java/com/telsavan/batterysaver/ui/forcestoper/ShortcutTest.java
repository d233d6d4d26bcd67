/*
 * Tests the force-stop shortcuts and the notification actions that all lead into
 * BatteryMainActivity through EXTRA_KEY_SHORTCUT. openSettings() opens the settings screen, whose
 * shortcut preference pins two shortcuts and whose notification switch posts an ongoing
 * notification with two actions. The shortcut extra value 2 is expected to stop the saved list and
 * then go home. With an empty list it must leave the force stopper list open with a toast. Async
 * tasks run inline and the force stopper is marked activated before each test.
 */
package com.telsavan.batterysaver.ui.forcestoper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.TestProcesses;
import com.telsavan.batterysaver.accessibility.AccessabilityService;
import com.telsavan.batterysaver.accessibility.AccessibilityForceStopTest;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = TestProcesses.ShadowMemoryActivityManager.class)
public class ShortcutTest {

    private final App app = App.get();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PrefUtil.saveBoolean(app, Config.PREFERENCE_NAME, "FORCE_STOPPER_ACTIVATED", true);
    }

    private BatteryMainActivity start(Intent intent) {
        BatteryMainActivity activity = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        // Idling the main looper lets the work posted during setup run before the test inspects
        // the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private PreferenceFragment openSettings() {
        BatteryMainActivity activity = start(new Intent(app, BatteryMainActivity.class)
                .putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 5));
        // Navigation item 5 is expected to put a PreferenceFragment into main_container.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void settingsDialogPinsStopAndStopAndLockShortcuts() {
        Preference preference = openSettings().findPreference(app.getString(R.string.pref_key_force_stop_shortcut));
        for (int option : new int[]{R.id.item_create_shortcut_stop, R.id.item_create_shortcut_stop_and_lock}) {
            // The listener is called directly for each option, because each click opens a new
            // dialog, and getLatestDialog returns the one just shown.
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            ShadowDialog.getLatestDialog().findViewById(option).performClick();
        }

        int found = 0;
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            Intent intent = shortcut.getIntent();
            assertEquals(BatteryMainActivity.class.getName(), intent.getComponent().getClassName());
            // The shortcut with id "force_stop" must carry extra 2 and the other must carry 1; a
            // missing extra reads as 0 and fails.
            int expected = shortcut.getId().equals("force_stop") ? 2 : 1;
            assertEquals(expected, intent.getIntExtra(BatteryMainActivity.EXTRA_KEY_SHORTCUT, 0));
            found++;
        }
        // Exactly two pinned shortcuts are allowed, so a duplicate from the repeated dialog would
        // fail here.
        assertEquals(2, found);
    }

    @Test
    public void stopShortcutStopsTheListThenGoesHome() {
        PrefUtil.saveArray(app, "STOP_LIST", Arrays.asList("org.example.one"), "stopList");
        AccessibilityForceStopTest.servicesOn(AccessabilityService.class.getName());
        BatteryMainActivity activity = start(new Intent(app, BatteryMainActivity.class)
                .putExtra(BatteryMainActivity.EXTRA_KEY_SHORTCUT, 2));

        // With extra 2 and a one-app list, the activity finishes during setup and opens that app's
        // details page; the next startNextAppInfo() has no app left and must start the home
        // launcher.
        assertTrue(activity.isFinishing());
        assertEquals("package:org.example.one", shadowOf(activity).getNextStartedActivity().getDataString());
        app.getAppInfoManager().startNextAppInfo();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void notificationSwitchPostsBothActionsAndEmptyListOpensForceStopper() {
        PreferenceFragment settings = openSettings();
        Preference notificationSwitch = settings.findPreference(app.getString(R.string.pref_key_show_in_notifications));
        // The change listener is called directly with true, as if the user had turned the switch
        // on.
        notificationSwitch.getOnPreferenceChangeListener().onPreferenceChange(notificationSwitch, true);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(25);
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // getSavedIntent recovers the Intent wrapped inside each action's PendingIntent, so the
        // first action must carry 1 and the second 2.
        assertEquals(1, shadowOf(notification.actions[0].actionIntent).getSavedIntent()
                .getIntExtra(BatteryMainActivity.EXTRA_KEY_SHORTCUT, 0));
        Intent stop = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals(2, stop.getIntExtra(BatteryMainActivity.EXTRA_KEY_SHORTCUT, 0));

        // No stop list was saved in this test, so launching the stop action must keep the activity
        // open on the force stopper list and show the empty-list toast.
        BatteryMainActivity activity = start(stop);
        assertFalse(activity.isFinishing());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof ForceStopperAppListFragment);
        assertEquals(app.getString(R.string.toast_empty_stop_list), ShadowToast.getTextOfLatestToast());
    }
}
