/*
 * Listener that BatteryDataController notifies when the battery level, charger state or
 * remaining-time prediction changes.
 */
package com.telsavan.batterysaver.battery;

import com.telsavan.batterysaver.prediction.BatteryInfo;

public interface BatteryChangedCallBack {

    void capacityChanged(float capacity);

    void chargerConnectivityChanged(boolean connected);

    void predictionChanged(BatteryInfo.RelativeTime relativeTime, BatteryInfo.PredictionUntilWhat untilWhat);

}
