/*
 * Handles the install referrer broadcast. It logs the referrer extra and stores it on the app's
 * referrer tracker. It then hands the same intent to the Google Analytics campaign receiver and
 * the Google Ads conversion receiver so each processes it too.
 */
package com.telsavan.batterysaver.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.telsavan.batterysaver.App;

public class InstallReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("REFERRER", "TRIGGERED");
        String referrer = intent.getStringExtra("referrer");
        Log.v(InstallReceiver.class.getSimpleName(), "received:" + referrer);
        App.get().getDaggersTracker().setReferrer(referrer);
        new CampaignTrackingReceiver().onReceive(context, intent);
        new com.google.ads.conversiontracking.InstallReceiver().onReceive(context, intent);
    }
}
