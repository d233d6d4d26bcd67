/*
 * Checks that setting a brightness level launches BrightnessRefreshActivity, and that this
 * activity gives its window the system level as a fraction of 255.
 */
package com.telsavan.batterysaver.brightness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrightnessRefreshActivityTest {

    @Test
    public void refreshGivesWindowTheSystemLevelAsFractionOf255() {
        Context app = RuntimeEnvironment.getApplication();
        new BrightnessManager(app).setBrightnnes(Brightness.MEDIUM);
        // Two seconds of main-looper time let posted or delayed work run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrightnessRefreshActivity.class.getName(),
                app.getPackageManager().resolveActivity(refresh, 0).activityInfo.name);

        BrightnessRefreshActivity activity =
                Robolectric.buildActivity(BrightnessRefreshActivity.class, refresh).create().get();

        // MEDIUM is expected to become system level 132, which the window holds as 132/255, about
        // 0.518.
        assertEquals(132 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
    }
}
