package com.telsavan.batterysaver;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.telsavan.batterysaver.prediction.PredictionService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * App as the host starts it: a device always holds a sticky ACTION_BATTERY_CHANGED before any
 * application starts, and Robolectric has none, so one is supplied before App.onCreate runs.
 * This host has no Google Play services either, so binding to its advertising-id service fails
 * as it does on such a device. Robolectric only records started services, so the service that
 * App.onCreate starts is created here as the system would. robolectric.properties names this
 * class as the application.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        sendBattery(this, 80, 0);
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
        Robolectric.buildService(PredictionService.class, Shadows.shadowOf(this).peekNextStartedService())
                .create().startCommand(0, 1);
    }

    /**
     * Sends the sticky battery broadcast the system would: level of 100, plugged is 0 or a
     * BatteryManager.BATTERY_PLUGGED_* value.
     */
    public static void sendBattery(Context context, int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level >= 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING);
        context.sendStickyBroadcast(intent);
    }
}
