/*
 * Robolectric tests of ModeController. Under AUTO, each battery broadcast selects a band, and that
 * band's settings are applied. A mode chosen by hand is kept whatever the level, and a device with
 * no Bluetooth still gets the rest of its mode. Battery levels are sent through
 * TestApp.sendBattery, and the main looper is idled so the receivers run before each assertion.
 */
package com.telsavan.batterysaver;

import static com.telsavan.batterysaver.ModeController.BatteryMode.AUTO;
import static com.telsavan.batterysaver.ModeController.BatteryMode.BASIC;
import static com.telsavan.batterysaver.ModeController.BatteryMode.EXTRA;
import static com.telsavan.batterysaver.ModeController.BatteryMode.SUPERLONG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class ModeControllerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper delivers the broadcast now; without it, the mode would still reflect
     * the previous level.
     */
    private void battery(int level) {
        TestApp.sendBattery(app, level, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoChangesBandAsBatteryBroadcastsArrive() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ModeController.applyMode(app, AUTO);
        // TestApp starts at 80 %
        assertEquals(BASIC, ModeController.getCurrentRealMode(app));
        assertTrue(wifi.isWifiEnabled());

        // The levels sit on both sides of two boundaries: 70 stays BASIC and 69 becomes EXTRA, and
        // 20 stays EXTRA and 19 becomes SUPERLONG, so the band changes just below 70 and just
        // below 20.
        int[] levels = {70, 69, 20, 19};
        ModeController.BatteryMode[] bands = {BASIC, EXTRA, EXTRA, SUPERLONG};
        for (int i = 0; i < levels.length; i++) {
            battery(levels[i]);
            assertEquals("level " + levels[i], bands[i], ModeController.getCurrentRealMode(app));
        }
        // The chosen mode stays AUTO while the real mode follows the band.
        assertEquals(AUTO, ModeController.getCurrentMode(app));
        // Superlong's asset settings were applied
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void chosenModeStaysWhenLevelFalls() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ModeController.applyMode(app, EXTRA);
        // Under AUTO, level 10 would fall in the SUPERLONG band, yet the chosen EXTRA mode and its
        // Wi-Fi setting are kept.
        battery(10);
        assertEquals(EXTRA, ModeController.getCurrentMode(app));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void deviceWithoutBluetoothGetsTheRestOfTheMode() {
        // Bluetooth is reported as unsupported, and sync is switched on first, so the assertion
        // shows that SUPERLONG still turned sync off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ContentResolver.setMasterSyncAutomatically(true);
        ModeController.applyMode(app, SUPERLONG);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }
}
