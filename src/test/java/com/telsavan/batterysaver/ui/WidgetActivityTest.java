/*
 * Drives WidgetActivity under Robolectric after setting device state first, because the activity
 * reads that state during setup. The first test checks that the Wi‑Fi, sync and brightness
 * switches change the real settings and that the two buttons start the expected activities. The
 * second test reads load counters from the banner's shadow across pause/resume cycles, then
 * installs the Facebook package to check that banner's replacement, and finally checks that the
 * text fade is frozen after destroy. Every test pauses the Choreographer before building the
 * activity, so frames advance only when the looper clock moves.
 */
package com.telsavan.batterysaver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ShadowAdMobBanner;
import com.telsavan.batterysaver.brightness.Brightness;
import com.telsavan.batterysaver.ui.prolongation.ProlongationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {

    @Test
    public void switchesChangeTheDeviceAndButtonsLeadOn() throws Exception {
        // The state is set before the activity is built so the switches read it on setup: Wi‑Fi
        // on, master sync off, and manual brightness at 132, which the brightness switch is
        // expected to label "Medium".
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 132);

        // The text fade restarts itself forever; frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        assertEquals("80%", ((TextView) activity.findViewById(R.id.battery_level_percent_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_energy_mode).getVisibility());

        CheckedTextView wifiSwitch = (CheckedTextView) activity.findViewById(R.id.switcher_wifi);
        assertTrue(wifiSwitch.isChecked());
        // One click must both turn Wi‑Fi off on the WifiManager and uncheck the switch.
        wifiSwitch.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertFalse(wifiSwitch.isChecked());

        // Sync was set off above, so a single click is expected to turn master sync on.
        activity.findViewById(R.id.switcher_sync).performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        CheckedTextView brightness = (CheckedTextView) activity.findViewById(R.id.switcher_brightness);
        assertEquals("Medium", brightness.getText().toString());
        brightness.performClick();
        assertEquals("Maximum", brightness.getText().toString());
        assertEquals(Brightness.MAX.valueI,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        activity.findViewById(R.id.btn_switch).performClick();
        // getNextStartedActivity hands out started intents in order and consumes each, so the next
        // call at 80 sees only what the prolong button starts; the extra defaults to 0 here, so a
        // missing extra fails the check for 2.
        Intent modes = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryMainActivity.class.getName(), modes.getComponent().getClassName());
        assertEquals(2, modes.getIntExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 0));

        activity.findViewById(R.id.btn_prolong).performClick();
        // Two hundred milliseconds of main-looper time pass before the started intent is read, so
        // any delayed launch from the prolong button has run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent prolong = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProlongationActivity.class.getName(), prolong.getComponent().getClassName());
    }

    @Test
    public void bannersLoadAgainOnReturnAndTheTextFadeStopsWhenClosed() {
        ShadowChoreographer.setPaused(true);
        ActivityController<WidgetActivity> controller = Robolectric.buildActivity(WidgetActivity.class).setup();
        WidgetActivity activity = controller.get();
        // Shadow.extract returns the test's ShadowAdMobBanner attached to the banner view; its
        // counters record load calls made before and after destroy.
        ShadowAdMobBanner banner = Shadow.extract(activity.findViewById(R.id.admob_banner));
        activity.findViewById(R.id.btn_prolong).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Leaving for the prolongation screen and returning through pause/resume must add one load
        // to the one made during setup, with none counted after destroy.
        controller.pause().resume();
        assertEquals(2, banner.loads);
        assertEquals(0, banner.loadsAfterDestroy);

        // with the Facebook app its banner comes first: each return gets a new, live one
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the package manager reports this package as installed, the next resume takes the
        // Facebook banner path.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        controller.pause().resume();
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.ad_conteiner);
        // The newest banner is taken to be the last child of the ad container.
        View fbBanner = ads.getChildAt(ads.getChildCount() - 1);
        assertTrue(fbBanner instanceof com.facebook.ads.AdView);
        controller.pause().resume();
        // A further return must leave exactly one Facebook AdView in the container, and it must be
        // a new instance rather than the old one left in place.
        assertEquals(1, countFacebookBanners(ads));
        assertTrue(fbBanner != ads.getChildAt(ads.getChildCount() - 1));

        View estimate = activity.findViewById(R.id.estimated_life_time);
        controller.pause().stop().destroy();
        // The alpha is read right after destroy; one second of looper time later it must be
        // unchanged (delta 0), so no fade is still animating the view.
        float alpha = estimate.getAlpha();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(alpha, estimate.getAlpha(), 0f);
    }

    /**
     * Counts only direct children of the container that are Facebook AdViews; banners nested
     * deeper are not counted.
     */
    private static int countFacebookBanners(ViewGroup ads) {
        int count = 0;
        for (int i = 0; i < ads.getChildCount(); i++) {
            count += ads.getChildAt(i) instanceof com.facebook.ads.AdView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void deviceWithoutBluetoothHasNoBluetoothSwitch() {
        // With Bluetooth reported as unsupported, the activity finds no adapter and must hide the
        // Bluetooth switch with GONE.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ShadowChoreographer.setPaused(true);
        WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.switcher_bluetooth).getVisibility());
    }
}
