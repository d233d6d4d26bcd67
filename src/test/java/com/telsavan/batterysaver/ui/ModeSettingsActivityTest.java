/*
 * Tests of the per-mode settings screen, reached as a user reaches it. openExtraFromItsRow clicks
 * the EXTRA row on the energy modes screen, checks the intent that click starts, then builds
 * ModeSettingsActivity from that same intent. row finds a setting row by its shown name, and each
 * test edits EXTRA and checks that BASIC keeps its stored value.
 */
package com.telsavan.batterysaver.ui;

import static com.telsavan.batterysaver.ModeController.BatteryMode.BASIC;
import static com.telsavan.batterysaver.ModeController.BatteryMode.EXTRA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telsavan.batterysaver.ModeController;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ScreenTimeOutManager.ScreenTimeOut;
import com.telsavan.batterysaver.brightness.Brightness;
import com.telsavan.batterysaver.ui.enrgymodes.settings.ItemModeSettingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModeSettingsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Clearing first makes getNextStartedActivity return the intent from this click, not one
     * started while the main screen opened. The mode travels as its name string under
     * CURRENT_MODE.
     */
    private ModeSettingsActivity openExtraFromItsRow() {
        ViewGroup extraRow = (ViewGroup) EnergyModesFragmentTest.openEnergyModes().getChildAt(EXTRA.ordinal());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        extraRow.findViewById(R.id.clickable_container).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ModeSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("EXTRA", started.getStringExtra(ModeController.CURRENT_MODE));
        return Robolectric.buildActivity(ModeSettingsActivity.class, started).setup().get();
    }

    /**
     * Depth-first search, parent before children, for the first ItemModeSettingView whose tvName
     * equals the name exactly; returns null when none matches. Callers dereference the result at
     * once, so a renamed row fails with NullPointerException.
     */
    private static ItemModeSettingView row(View view, String name) {
        if (view instanceof ItemModeSettingView
                && ((TextView) view.findViewById(R.id.tvName)).getText().toString().equals(name)) {
            return (ItemModeSettingView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ItemModeSettingView found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchesAreStoredForTheEditedModeOnly() {
        ModeSettingsActivity activity = openExtraFromItsRow();
        // The action bar title comes from the mode passed in the intent.
        assertEquals("Extra", activity.getSupportActionBar().getTitle().toString());
        CompoundButton wifi = (CompoundButton) row(activity.findViewById(R.id.container), "Wi-Fi")
                .findViewById(R.id.swChecked);
        // Wi-Fi starts on for EXTRA, so one click must turn it off.
        assertTrue(wifi.isChecked());

        wifi.performClick();

        assertFalse(ModeController.getWifiSetting(app, EXTRA));
        // BASIC still reads true, so the click wrote under EXTRA's storage only.
        assertTrue(ModeController.getWifiSetting(app, BASIC));

        // Leaving the screen must set pull_in_left as the enter transition.
        activity.onBackPressed();
        assertEquals(R.anim.pull_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void timeoutAndBrightnessCycleWithNextAndWrap() {
        ModeSettingsActivity activity = openExtraFromItsRow();
        View container = activity.findViewById(R.id.container);
        TextView timeout = (TextView) row(container, "Screen timeout").findViewById(R.id.tvData);
        TextView brightness = (TextView) row(container, "Brightness").findViewById(R.id.tvData);
        assertEquals("30 seconds", timeout.getText().toString());
        assertEquals("Medium", brightness.getText().toString());

        // Each click advances to the next timeout value and wraps after the last, so four clicks
        // from 30 seconds end at 10 seconds.
        for (int i = 0; i < 4; i++) {
            timeout.performClick();
        }
        // SEC30 -> SEC45 -> MINUTE1 -> MINUTE2 -> SEC10
        assertEquals("10 seconds", timeout.getText().toString());
        assertEquals(ScreenTimeOut.SEC10, ModeController.getScreenTimeoutSetting(app, EXTRA));
        // BASIC keeps its own one-minute value, so the cycling wrote to EXTRA alone.
        assertEquals(ScreenTimeOut.MINUTE1, ModeController.getScreenTimeoutSetting(app, BASIC));

        for (int i = 0; i < 3; i++) {
            brightness.performClick();
        }
        // MEDIUM -> MAX -> AUTO -> MIN
        assertEquals("Minimum", brightness.getText().toString());
        assertEquals(Brightness.MIN, ModeController.getBrightnessSetting(app, EXTRA));
        assertEquals(Brightness.AUTO, ModeController.getBrightnessSetting(app, BASIC));
    }
}
