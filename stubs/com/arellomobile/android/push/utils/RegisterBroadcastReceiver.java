// Stand-in for the Pushwoosh push SDK's registration receiver
// (com.arellomobile.android.push.utils), which no registry serves with this API. Hands each
// registration broadcast to onRegisterActionReceive.
package com.arellomobile.android.push.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class RegisterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        onRegisterActionReceive(context, intent);
    }

    public abstract void onRegisterActionReceive(Context context, Intent intent);
}
