/*
 * Checks that the analytics paths reach their targets. An install-referrer broadcast must end up
 * both in the tracking SDK's preferences and in a start of the GA campaign service carrying the
 * same referrer. Screens and events sent through EventSender must show up as hit requests in the
 * GAv4 log under the tracker id. hitRequested polls because those hits are handled off the main
 * thread.
 */
package com.telsavan.batterysaver.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingService;
import com.telsavan.batterysaver.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ixvirix.tracksdk.DaggersTracker;
import ixvirix.tracksdk.TrackSdkConfig;
import ixvirix.tracksdk.util.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final App app = App.get();

    @Test
    public void installReferrerReachesTrackerAndCampaignService() {
        // Cleared so that the next started service is one caused by the broadcast, not the one
        // App.onCreate started.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        // Idling the main looper runs the referrer receivers before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // The preference file name is the tracker's prefix, an underscore and the product's enum
        // name.
        String trackerFile = DaggersTracker.PREF_TRACKER + "_" + TrackSdkConfig.HighlyProfuct.BATTERY_SAVER.name();
        assertEquals("utm_source=test", PrefUtil.getString(app, trackerFile, DaggersTracker.KEY_REFERRER));
        Intent campaign = shadowOf(app).getNextStartedService();
        assertEquals(CampaignTrackingService.class.getName(), campaign.getComponent().getClassName());
        assertEquals("utm_source=test", campaign.getStringExtra("referrer"));
    }

    /** GA hands each hit over on its own threads and logs it with the tracker's id. */
    private static boolean hitRequested(String part) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about ten seconds in all. Each round runs pending
        // main-looper work and then scans the whole GAv4 log, returning false only when no round
        // matched.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.startsWith("Hit delivery requested") && item.msg.contains(part)
                        && item.msg.contains("tid=UA-00000000-1")) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void screensAndEventsReachTheTrackerFromGlobalTrackerXml() throws InterruptedException {
        // Makes Log.isLoggable answer true for GAv4 at VERBOSE, so log output gated on that check
        // reaches ShadowLog.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        EventSender sender = EventSender.getInstance();

        sender.sendScreen(EventSender.SCREEN_TOOLBOX);
        sender.sendToolBoxIconClick();

        assertTrue(hitRequested("cd=" + EventSender.SCREEN_TOOLBOX));
        assertTrue(hitRequested("ea=" + EventSender.EVENT_TOOLBOX_ICON_CLICK + ", ec=" + EventSender.CATEGORY_APP));
    }
}
