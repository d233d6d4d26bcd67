/*
 * Tests of the settings list, shown as drawer item 5 of BatteryMainActivity. openSettings stores
 * the activity and its preference ListView in fields that position, clickRow, switchOf and
 * shownSwitchOf rely on, so each test calls it first. Rows are found by preference key read from
 * string resources, and clicks go through ListView.performItemClick followed by a main looper
 * idle. Checks cover stored preferences, toasts, started services and activities, alarms,
 * notifications and dialogs.
 */
package com.telsavan.batterysaver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.service.widget.WidgetManagerService;
import com.telsavan.batterysaver.ui.pro.PromoProActivity;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final App app = App.get();
    /**
     * Both fields are null until openSettings runs.
     */
    private BatteryMainActivity activity;
    private ListView list;

    /** Drawer item 5, as BatteryMainActivity opens it from an intent. */
    private void openSettings() {
        Intent intent = new Intent(app, BatteryMainActivity.class);
        intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 5);
        activity = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        idle();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Clearing here means getNextStartedService later returns only services started by the
        // test's clicks, not ones the activity start launched.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Linear search comparing each adapter item's key with the resource string. Every item must be
     * a Preference or the cast fails; a missing key ends in an AssertionError that names it.
     */
    private int position(int keyId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (app.getString(keyId).equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + app.getString(keyId));
    }

    private void clickRow(int keyId) {
        // A null view and id 0 are enough, as the preference click is dispatched from the
        // position; the idle lets posted follow-up work run.
        list.performItemClick(null, position(keyId), 0);
        idle();
    }

    /**
     * Builds a fresh row from the adapter with no convertView, so it shows the current stored
     * state but is not the view on screen; clicking it would not reach the shown row.
     */
    private CompoundButton switchOf(int keyId) {
        View row = list.getAdapter().getView(position(keyId), null, list);
        return (CompoundButton) row.findViewById(android.R.id.switchInputMethod);
    }

    private CompoundButton shownSwitchOf(int keyId) {
        // Child index is the position minus the first visible position; a row scrolled out of view
        // gives null here.
        View row = list.getChildAt(position(keyId) - list.getFirstVisiblePosition());
        return (CompoundButton) row.findViewById(android.R.id.switchInputMethod);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void darkThemeSwitchAppliesToScreensOpenedAfterwards() {
        openSettings();
        // The dark theme switch starts off with no stored value.
        assertFalse(switchOf(R.string.pref_key_general_dark_theme).isChecked());

        clickRow(R.string.pref_key_general_dark_theme);

        assertEquals(app.getString(R.string.general_pref_change_theme_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(switchOf(R.string.pref_key_general_dark_theme).isChecked());
        assertTrue(PrefUtil.getBoolean(app, Config.PREFERENCE_NAME, app.getString(R.string.pref_key_general_dark_theme), false));
        // The open activity keeps the light theme, while an activity created afterwards gets the
        // dark one, so the change applies only at creation.
        assertEquals(UIUtils.LIGHT_THEME, UIUtils.getCurrentTheme(activity));
        PromoProActivity next = Robolectric.buildActivity(PromoProActivity.class).setup().get();
        assertEquals(UIUtils.DARK_THEME, UIUtils.getCurrentTheme(next));
    }

    @Test
    public void widgetSwitchShowsAndHidesTheBubble() {
        openSettings();

        // First click turns the widget on, which must start WidgetManagerService with the show
        // action and set the static Config.USE_WIDGET.
        clickRow(R.string.pref_key_general_show_widget);
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(WidgetManagerService.ACTION_SHOW_BUBBLE, show.getAction());
        assertTrue(Config.USE_WIDGET);

        clickRow(R.string.pref_key_general_show_widget);
        Intent hide = shadowOf(app).getNextStartedService();
        assertEquals(WidgetManagerService.ACTION_HIDE_BUBBLE, hide.getAction());
        assertFalse(Config.USE_WIDGET);
        // The read defaults to true, so passing means false was stored explicitly.
        assertFalse(PrefUtil.getBoolean(app, Config.PREFERENCE_NAME, app.getString(R.string.pref_key_general_show_widget), true));
        // Each scheduled alarm's PendingIntent is unwrapped to its saved intent; none may still
        // target WidgetManagerService.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
            assertFalse(WidgetManagerService.class.getName().equals(scheduled.getComponent().getClassName()));
        }
    }

    @Test
    public void forceStopPreferencesWaitForTheForceStopper() {
        openSettings();

        // Without the force stopper activated, the click opens navigation item 12 instead and
        // leaves the switch off.
        clickRow(R.string.pref_key_show_in_notifications);
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(12, tutorial.getIntExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 0));
        assertFalse(switchOf(R.string.pref_key_show_in_notifications).isChecked());
        // the switch itself, tapped on screen, goes back off too
        shownSwitchOf(R.string.pref_key_show_in_notifications).performClick();
        idle();
        // The shown switch is found again after the idle, as the list may rebind its rows.
        assertFalse(shownSwitchOf(R.string.pref_key_show_in_notifications).isChecked());

        // Setting the activation flag directly lets the same click turn the switch on and post
        // exactly one notification.
        PrefUtil.saveBoolean(app, Config.PREFERENCE_NAME, Config.PREF_KEY_FORCE_STOPPER_ACTIVATED, true);
        clickRow(R.string.pref_key_show_in_notifications);
        assertTrue(switchOf(R.string.pref_key_show_in_notifications).isChecked());
        assertEquals(1, shadowOf(activity.getSystemService(android.app.NotificationManager.class)).size());

        clickRow(R.string.pref_key_force_stop_shortcut);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's stop item must create the shortcut, close the dialog and show the
        // confirmation toast.
        dialog.findViewById(R.id.item_create_shortcut_stop).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.shortcut_created), ShadowToast.getTextOfLatestToast());
    }
}
