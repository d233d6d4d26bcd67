// Stand-in for the Pushwoosh push SDK's PushManager (com.arellomobile.android.push), which no
// registry serves with this API. No push server is reached: registration at once hands the app a
// registration broadcast, as the SDK does after a successful registration.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    public static final String REGISTER_BROAD_CAST_ACTION = "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION";
    public static final String REGISTER_EVENT = "REGISTER_EVENT";

    private final Context context;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        return new PushManager(context);
    }

    public void onStartup(Context context) throws Exception {
    }

    /**
     * Sends <package>.REGISTER_BROAD_CAST_ACTION with the registration id in REGISTER_EVENT.
     */
    public void registerForPushNotifications() {
        Intent intent = new Intent(context.getPackageName() + "." + REGISTER_BROAD_CAST_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(REGISTER_EVENT, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }
}
