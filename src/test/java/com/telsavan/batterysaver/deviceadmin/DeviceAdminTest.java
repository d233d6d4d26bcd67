/*
 * Checks the stop-and-lock shortcut. BatteryMainActivity opened with shortcut 1 starts a run over
 * the saved stop list. When it ends, the device is locked only if the app is an active device
 * admin; otherwise the user is asked to add it and shown a toast. stopAndLock drives one run and
 * gathers the screens it opened.
 */
package com.telsavan.batterysaver.deviceadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.TestProcesses;
import com.telsavan.batterysaver.accessibility.AccessabilityService;
import com.telsavan.batterysaver.accessibility.AccessibilityForceStopTest;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.utils.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestProcesses.ShadowMemoryActivityManager.class)
public class DeviceAdminTest {

    private final App app = App.get();

    /**
     * Runs the stop-and-lock shortcut to its end and returns the screens opened then, in order.
     */
    private List<Intent> stopAndLock() {
        BatteryMainActivity activity = Robolectric.buildActivity(BatteryMainActivity.class,
                new Intent(app, BatteryMainActivity.class).putExtra(BatteryMainActivity.EXTRA_KEY_SHORTCUT, 1))
                .setup().get();
        // Idling and then clearing leaves only intents started by the stop run itself to be
        // gathered.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities();
        // Drives the stop run forward directly; these tests send no settings events.
        app.getAppInfoManager().startNextAppInfo();
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Each popped intent goes to the front, so the list reverses pop order; the home
            // screen is expected at index 0.
            started.add(0, intent);
        }
        assertTrue(started.get(0).hasCategory(Intent.CATEGORY_HOME));
        return started;
    }

    @Test
    public void stopAndLockAsksForAdminUntilGrantedThenLocks() {
        // One saved package gives the run a single app to stop.
        PrefUtil.saveArray(app, "STOP_LIST", Arrays.asList("org.example.one"), "stopList");
        AccessibilityForceStopTest.servicesOn(AccessabilityService.class.getName());
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);

        // Without admin rights, the run's screens are the home screen and then the add-admin
        // request, and the device stays unlocked.
        Intent addAdmin = stopAndLock().get(1);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, addAdmin.getAction());
        assertEquals(admin, addAdmin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app.getString(R.string.toast_enable_admin), ShadowToast.getTextOfLatestToast());
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        // With admin active, only the home screen is started and the keyguard then reports locked.
        assertEquals(1, stopAndLock().size());
        assertTrue(keyguard.isKeyguardLocked());
    }
}
