package com.telsavan.batterysaver.prediction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.battery.BatteryChangedCallBack;
import com.telsavan.batterysaver.battery.BatteryDataController;

/**
 * Estimates the time until full (charging) or empty (discharging) from the pace of the level
 * changes it sees, and hands it to BatteryDataController.updatePrediction. The pace is averaged
 * from the first level change seen in the current charger state; until one is known for that
 * state a default pace stands in.
 */
public class PredictionService extends Service {

    /**
     * Paces used until one is measured: about 3h20m from empty to full, and 16h40m from full to
     * empty.
     */
    private static final long DEFAULT_CHARGE_MILLIS_PER_PERCENT = 2 * 60 * 1000;
    private static final long DEFAULT_DRAIN_MILLIS_PER_PERCENT = 10 * 60 * 1000;

    private float level;
    private boolean charging;

    /**
     * Level and time of the first change seen since the charger state changed; -1 while none.
     */
    private float anchorLevel = -1;
    private long anchorTime;

    /**
     * Average milliseconds per percent, kept for each charger state.
     */
    private long chargeMillisPerPercent = DEFAULT_CHARGE_MILLIS_PER_PERCENT;
    private long drainMillisPerPercent = DEFAULT_DRAIN_MILLIS_PER_PERCENT;

    /**
     * The controller calls back before it stores the new values, so this service keeps its own
     * level and charger state.
     */
    private final BatteryChangedCallBack batteryChangedCallBack = new BatteryChangedCallBack() {
        @Override
        public void capacityChanged(float capacity) {
            long now = SystemClock.elapsedRealtime();
            // A change against the charger's direction (e.g. heavy use while charging) starts
            // a new measure.
            if (anchorLevel < 0 || (charging ? capacity <= anchorLevel : capacity >= anchorLevel)) {
                anchorLevel = capacity;
                anchorTime = now;
            } else {
                long millisPerPercent = (long) ((now - anchorTime) / Math.abs(capacity - anchorLevel));
                if (charging) {
                    chargeMillisPerPercent = millisPerPercent;
                } else {
                    drainMillisPerPercent = millisPerPercent;
                }
            }
            level = capacity;
            updatePrediction();
        }

        @Override
        public void chargerConnectivityChanged(boolean connected) {
            charging = connected;
            anchorLevel = -1;
            updatePrediction();
        }

        @Override
        public void predictionChanged(BatteryInfo.RelativeTime relativeTime, BatteryInfo.PredictionUntilWhat untilWhat) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BatteryDataController batteryDataController = App.get().getBatteryDataController();
        level = batteryDataController.getCurrentLevel();
        charging = batteryDataController.isChargerConnected();
        batteryDataController.registerObserver(batteryChangedCallBack);
        updatePrediction();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        App.get().getBatteryDataController().unregisterObserver(batteryChangedCallBack);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updatePrediction() {
        BatteryDataController batteryDataController = App.get().getBatteryDataController();
        if (charging && level >= 100) {
            // The screens read no time for NONE, but the lock screen skips a null one.
            batteryDataController.updatePrediction(new BatteryInfo.RelativeTime(0),
                    BatteryInfo.PredictionUntilWhat.NONE);
        } else if (charging) {
            batteryDataController.updatePrediction(
                    new BatteryInfo.RelativeTime((long) ((100 - level) * chargeMillisPerPercent)),
                    BatteryInfo.PredictionUntilWhat.UNTIL_CHARGED);
        } else {
            batteryDataController.updatePrediction(
                    new BatteryInfo.RelativeTime((long) (level * drainMillisPerPercent)),
                    BatteryInfo.PredictionUntilWhat.UNTIL_DRAINED);
        }
    }
}
