/*
 * Tests the lock screen that the app opens while the device charges, by sending battery broadcasts
 * through TestApp.sendBattery and reading what the app starts. A screen-on event starts it only
 * while charging, and connecting a charger starts it directly. LockScreenActivity starts on its
 * middle page and shows the level and the predicted time until charged. It must finish on unplug
 * or on a swipe to a side page, and its charging animation must end when it is destroyed.
 */
package com.telsavan.batterysaver.ui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.TestApp;
import com.telsavan.batterysaver.prediction.BatteryInfo;
import com.telsavan.batterysaver.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final App app = App.get();

    /**
     * The looper is idled first so broadcast receivers have run; the intent is read from the
     * application's shadow because the app, not an activity, starts the lock screen, and null
     * means nothing was started.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void chargerOrScreenOnWhileChargingOpensLockScreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // A screen-on event with no charging state reported must start nothing.
        assertNull(nextStarted());

        TestApp.sendBattery(app, 80, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());

        // While still charging, a later screen-on must open the lock screen again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(LockScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void middlePageShowsNewLevelAndEstimateAndUnplugCloses() {
        TestApp.sendBattery(app, 80, BatteryManager.BATTERY_PLUGGED_AC);
        // The activity is built from the intent the app started, so it receives the same extras a
        // real launch would.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, nextStarted())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TestApp.sendBattery(app, 15, BatteryManager.BATTERY_PLUGGED_AC);
        shadowOf(Looper.getMainLooper()).idle();
        // 90 * 60000 ms is 5,400,000 ms, which the estimate text must render as "1h 30m " with a
        // trailing space.
        BatteryInfo.RelativeTime time = new BatteryInfo.RelativeTime(90 * 60000);
        app.getBatteryDataController().updatePrediction(time, BatteryInfo.PredictionUntilWhat.UNTIL_CHARGED);

        TextView estimate = (TextView) activity.findViewById(R.id.text_estimate_time);
        assertEquals("1h 30m ", estimate.getText().toString());
        assertEquals(app.getString(R.string.estimate_time_title_lock_screen),
                ((TextView) activity.findViewById(R.id.text_estimate_time_title)).getText().toString());
        // coloured by the level just reported (15 %, low), not the previous one
        assertEquals(UIUtils.getColorForBatteryLevel(activity, 15), estimate.getCurrentTextColor());

        assertFalse(activity.isFinishing());
        // A plugged value of 0 reports no charger, so the lock screen must finish after the
        // broadcast is delivered.
        TestApp.sendBattery(app, 15, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeToSidePageCloses() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // The pager is the first child of the content view and starts on item 1, the middle page.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        // Moving to side page 2 must finish the activity immediately, with no looper idle needed.
        pager.setCurrentItem(2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chargingFlashStopsWhenTheLockScreenCloses() {
        TestApp.sendBattery(app, 50, BatteryManager.BATTERY_PLUGGED_AC);
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class, nextStarted()).setup();
        View level = controller.get().findViewById(R.id.battery_level_view);
        // The level view is drawn once into an offscreen ARGB_8888 bitmap, after which at least
        // one ValueAnimator must be running.
        level.draw(new Canvas(Bitmap.createBitmap(level.getWidth(), level.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(ValueAnimator.getCurrentAnimationsCount() > 0);
        controller.pause().stop().destroy();
        // getCurrentAnimationsCount counts every running ValueAnimator, so destroy must end the
        // flash and leave no other animator running.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }
}
