/*
 * Checks the enum encode and decode round trip for three enums. It also checks the rule that new
 * applications are reported until the basket was clicked within the past day.
 */
package com.telsavan.batterysaver.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.ModeController.BatteryMode;
import com.telsavan.batterysaver.ScreenTimeOutManager.ScreenTimeOut;
import com.telsavan.batterysaver.brightness.Brightness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void enumCodesDecodeBackToTheSameConstant() {
        // Brightness constants have bodies, so their runtime class is not Brightness itself.
        assertNotSame(Brightness.class, Brightness.MIN.getClass());
        // Covers every constant of the three enums. The Brightness constants have their own
        // subclasses, and the assertion above makes sure that case is really exercised.
        for (Class<? extends Enum<?>> enumClass : new Class[]{BatteryMode.class, Brightness.class, ScreenTimeOut.class}) {
            for (Enum<?> constant : enumClass.getEnumConstants()) {
                assertSame(constant, Utils.decodeEnum(enumClass, Utils.encodeEnum(constant)));
            }
        }
    }

    @Test
    public void newApplicationsUntilBasketClickedToday() {
        // With no click time stored, new applications are reported.
        assertTrue(Utils.areNewApplicationsExist(context));

        // as BatteryMainActivity's and ProlongationActivity's basket buttons save it
        PrefUtil.saveLong(context, Config.PREFERENCE_NAME, "PREF_CLICK_ON_BASKET_TIME", System.currentTimeMillis());
        assertFalse(Utils.areNewApplicationsExist(context));

        // 25 hours is 90,000,000 ms, more than a day before now, so new applications are reported
        // again.
        PrefUtil.saveLong(context, Config.PREFERENCE_NAME, "PREF_CLICK_ON_BASKET_TIME",
                System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertTrue(Utils.areNewApplicationsExist(context));
    }
}
