/*
 * Checks the battery-time estimate that BatteryDataController exposes. battery() lets time pass,
 * sends a sticky battery broadcast as TestApp does, and runs its handlers; the estimate and its
 * direction are read afterwards. Every test starts from TestApp's 80 % reading on battery.
 */
package com.telsavan.batterysaver.prediction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.BatteryManager;
import android.os.Looper;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.TestApp;
import com.telsavan.batterysaver.battery.BatteryDataController;
import com.telsavan.batterysaver.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PredictionServiceTest {

    private App app;
    private BatteryDataController controller;

    @Before
    public void setUp() {
        app = App.get();
        controller = app.getBatteryDataController();
    }

    private void battery(int level, int plugged, int minutesLater) {
        // The wait comes before the broadcast, so the gap between readings is what the pace is
        // measured over; minutesLater 0 sends at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutesLater));
        TestApp.sendBattery(app, level, plugged);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshStartAndEachChargerChangeGiveAnEstimateAtTheDefaultPace() {
        // TestApp starts at 80 % on battery: 10 minutes a percent
        assertEquals(BatteryInfo.PredictionUntilWhat.UNTIL_DRAINED, controller.getUntilWhat());
        // 80 % at 10 minutes a percent is 800 minutes, shown as hours and minutes with a trailing
        // space: "13h 20m ".
        assertEquals("13h 20m ", UIUtils.getEstimatedTimeText(controller.getRelativeTime()));

        // 2 minutes a percent, 20 % to go
        battery(80, BatteryManager.BATTERY_PLUGGED_USB, 1);
        assertEquals(BatteryInfo.PredictionUntilWhat.UNTIL_CHARGED, controller.getUntilWhat());
        // 20 % at 2 minutes a percent gives 40 minutes, "0h 40m ".
        assertEquals("0h 40m ", UIUtils.getEstimatedTimeText(controller.getRelativeTime()));

        battery(80, 0, 1);
        assertEquals(BatteryInfo.PredictionUntilWhat.UNTIL_DRAINED, controller.getUntilWhat());
    }

    @Test
    public void dischargingGivesTimeUntilDrainedFromThePaceSeen() {
        battery(79, 0, 0);
        battery(78, 0, 3);
        battery(77, 0, 3);
        // 3 minutes a percent, 77 % left
        assertEquals(BatteryInfo.PredictionUntilWhat.UNTIL_DRAINED, controller.getUntilWhat());
        // 77 % at 3 minutes a percent is 231 minutes, which is 3 h 51 m.
        assertEquals("3h 51m ", UIUtils.getEstimatedTimeText(controller.getRelativeTime()));
    }

    @Test
    public void chargingGivesTimeUntilChargedThenNoneWhenFull() {
        battery(80, BatteryManager.BATTERY_PLUGGED_AC, 0);
        battery(81, BatteryManager.BATTERY_PLUGGED_AC, 1);
        battery(83, BatteryManager.BATTERY_PLUGGED_AC, 4);
        // 2 minutes a percent, 17 % to go
        assertEquals(BatteryInfo.PredictionUntilWhat.UNTIL_CHARGED, controller.getUntilWhat());
        // 17 % at 2 minutes a percent gives 34 minutes.
        assertEquals("0h 34m ", UIUtils.getEstimatedTimeText(controller.getRelativeTime()));

        // At level 100 with the charger still in, sendBattery reports STATUS_FULL, and no estimate
        // is given.
        battery(100, BatteryManager.BATTERY_PLUGGED_AC, 30);
        assertEquals(BatteryInfo.PredictionUntilWhat.NONE, controller.getUntilWhat());
    }
}
