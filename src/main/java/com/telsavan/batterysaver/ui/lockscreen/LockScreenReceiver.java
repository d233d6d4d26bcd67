package com.telsavan.batterysaver.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.ModeController;
import com.telsavan.batterysaver.battery.BatteryChangedCallBack;
import com.telsavan.batterysaver.prediction.BatteryInfo;

/**
 * Opens the lock screen when the screen turns on while charging, and whenever a charger is
 * connected. Battery changes also let the AUTO energy mode follow the level.
 */
public class LockScreenReceiver extends BroadcastReceiver {
    private final BatteryChangedCallBack batteryChangedCallBack = new BatteryChangedCallBack() {
        @Override
        public void chargerConnectivityChanged(boolean connected) {
            if (connected) {
                showLockScreen(App.get().getApplicationContext());
            }
        }

        @Override
        public void capacityChanged(float currentCapacityInPercents) {

        }

        @Override
        public void predictionChanged(BatteryInfo.RelativeTime time, BatteryInfo.PredictionUntilWhat untilWhat) {

        }
    };

    public LockScreenReceiver() {
        // Each instance registers once. Nothing in this class unregisters it, so every instance
        // keeps receiving charger events.
        App.get().getBatteryDataController().registerObserver(batteryChangedCallBack);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LockScreenReceiver", intent.getAction());
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                && App.get().getBatteryDataController().isChargerConnected()) {
            showLockScreen(App.get().getApplicationContext());
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // BatteryDataController, registered earlier, already holds the new level. AUTO
            // moves to another mode when the level has crossed a band.
            ModeController.changeRealModeInAutoModeIfNeeded(context);
        }

    }

    private void showLockScreen(Context context) {
        Intent newIntent = new Intent(context, LockScreenActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Required when starting an activity from a non-activity context such as the application
        // context.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With NEW_TASK, this clears any existing lock screen task, so repeated triggers leave one
        // instance instead of stacking copies.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(newIntent);
    }
}
