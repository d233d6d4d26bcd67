/*
 * Tracks battery level and charger state from the system battery broadcast and passes changes to
 * registered observers. The constructor registers the receiver and replays the last sticky
 * broadcast at once, so the getters hold values right after construction. Each broadcast is
 * compared with the stored values, and only changed fields trigger callbacks. Prediction values
 * come in from outside through updatePrediction, which stores them and notifies every observer.
 */
package com.telsavan.batterysaver.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.telsavan.batterysaver.prediction.BatteryInfo;

import java.util.HashSet;

public class BatteryDataController {

    private static final String TAG = BatteryDataController.class.getSimpleName();

    private float currentLevel;
    private boolean chargerConnected;

    private Context context;
    private BatteryInfo.RelativeTime relativeTime = null;
    /**
     * NONE, with a null relativeTime, until updatePrediction is called.
     */
    private BatteryInfo.PredictionUntilWhat untilWhat = BatteryInfo.PredictionUntilWhat.NONE;

    /**
     * Registering the same observer twice has no effect; notification order is not defined.
     */
    private HashSet<BatteryChangedCallBack> callbacks;

    public BatteryDataController(Context context) {
        callbacks = new HashSet<>();
        this.context = context;
        registerReceiver();
    }

    private void registerReceiver() {

        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {

                // Starting from the stored values means an extra missing from the intent leaves
                // that value unchanged and fires no callback.
                boolean newChargerConnected = chargerConnected;
                float newLevel = currentLevel;

                String action = intent.getAction();
                Log.d(TAG, action);

                int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (rawlevel >= 0 && scale > 0) {
                    // Integer arithmetic runs before the float conversion, so the fraction is
                    // dropped: raw 1 of scale 3 gives 100 / 3 = 33.
                    float level = (rawlevel * 100) / scale;
                    newLevel = level;
                    Log.w(TAG, "Battery Level Remaining: " + level + "%");
                }

                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (chargePlug != -1) {
                    // EXTRA_PLUGGED is 0 on battery and positive for any power source, so any
                    // charger type counts as connected.
                    newChargerConnected = chargePlug > 0;
                    Log.w(TAG, "chrger connected = " + chargerConnected);
                }

                // Runs before the fields are updated, so getters called inside a callback still
                // return the old values.
                notifyChange(currentLevel, newLevel, chargerConnected, newChargerConnected);

                currentLevel = newLevel;
                chargerConnected = newChargerConnected;
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest battery intent
        // at once.
        Intent intent = context.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
        // Fills the fields straight away; the observer set is still empty here, so no callbacks
        // fire.
        batteryLevelReceiver.onReceive(context, intent);
    }


    public float getCurrentLevel() {
        return currentLevel;
    }

    public boolean isChargerConnected() {
        return chargerConnected;
    }

    private void notifyChange(float prevLevel, float currentLevel, boolean prevChargerConneted, boolean currentChargerConneted) {

        if (prevLevel != currentLevel) {
            for (BatteryChangedCallBack callback: callbacks) {
                callback.capacityChanged(currentLevel);
            }
        }

        if (prevChargerConneted != currentChargerConneted) {
            for (BatteryChangedCallBack callback: callbacks) {
                callback.chargerConnectivityChanged(currentChargerConneted);
            }
        }
    }

    private void notifyAboutPredictionChanged() {
        for (BatteryChangedCallBack callback: callbacks) {
            callback.predictionChanged(relativeTime, untilWhat);
        }
    }

    /**
     * Notifies observers on every call, even when the values are unchanged.
     */
    public void updatePrediction(BatteryInfo.RelativeTime relativeTime, BatteryInfo.PredictionUntilWhat untilWhat) {
        this.relativeTime = relativeTime;
        this.untilWhat = untilWhat;
        notifyAboutPredictionChanged();
    }

    public void registerObserver(BatteryChangedCallBack callback) {
        callbacks.add(callback);
    }

    public void unregisterObserver(BatteryChangedCallBack callback) {
        callbacks.remove(callback);
    }

    public BatteryInfo.PredictionUntilWhat getUntilWhat() {
        return untilWhat;
    }

    public BatteryInfo.RelativeTime getRelativeTime() {
        return relativeTime;
    }
}
