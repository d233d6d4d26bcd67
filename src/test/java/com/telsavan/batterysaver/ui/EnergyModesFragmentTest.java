/*
 * Robolectric test of the energy modes screen. openEnergyModes opens it as navigation item 2 and
 * digs the RadioGroup of mode rows out of the fragment's view; ModeSettingsActivityTest reuses it.
 * The test checks that rows follow BatteryMode ordinal order, that the defaults read from assets
 * show on the BASIC row, and that checking another row pushes that mode's settings to Wi-Fi,
 * Bluetooth, sync, brightness and screen timeout.
 */
package com.telsavan.batterysaver.ui;

import static com.telsavan.batterysaver.ModeController.BatteryMode.BASIC;
import static com.telsavan.batterysaver.ModeController.BatteryMode.SUPERLONG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsavan.batterysaver.ModeController;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.brightness.Brightness;
import com.telsavan.batterysaver.ui.enrgymodes.ItemModeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnergyModesFragmentTest {

    /** Opens screen 2 as the widget's btn_switch does and returns its rows. */
    static RadioGroup openEnergyModes() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BatteryMainActivity.class);
        intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 2);
        Activity activity = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getFragmentManager().findFragmentById(R.id.main_container).getView();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) root.findViewById(R.id.container)).getChildAt(0);
        return (RadioGroup) scroll.getChildAt(0);
    }

    @Test
    public void checkingRowAppliesItsModeToTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi, Bluetooth and master sync start on, so the mode switching them off can be
        // observed.
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);

        RadioGroup group = openEnergyModes();
        // One row per BatteryMode in ordinal order, so getChildAt(mode.ordinal()) finds a mode's
        // row.
        assertEquals(ModeController.BatteryMode.values().length, group.getChildCount());
        ItemModeView basic = (ItemModeView) group.getChildAt(BASIC.ordinal());
        ItemModeView superlong = (ItemModeView) group.getChildAt(SUPERLONG.ordinal());
        // Defaults come from assets/default_mode_settings.json; mobile data is not listed from API 21
        assertTrue(basic.isChecked());
        // The leading space is part of the expected description text.
        assertEquals(" Wi-Fi, Bluetooth, Sync",
                ((TextView) basic.findViewById(R.id.tvModeDescriptionOn)).getText().toString());
        // An unchecked row hides its list of features that are on.
        assertEquals(View.GONE, superlong.findViewById(R.id.llFeaturesOn).getVisibility());

        // No idle follows the click, so checking the row, unchecking BASIC, storing the current
        // mode and applying its settings are expected during the click itself.
        superlong.findViewById(R.id.rbSelected).performClick();

        assertTrue(superlong.isChecked());
        assertFalse(basic.isChecked());
        assertEquals(SUPERLONG, ModeController.getCurrentMode(app));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // Both values are read back from Settings.System, so the mode must have written them
        // there.
        assertEquals(Brightness.MIN.valueI,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // 15000 ms is 15 seconds; "screen_off_timeout" is the key behind
        // Settings.System.SCREEN_OFF_TIMEOUT.
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
    }
}
