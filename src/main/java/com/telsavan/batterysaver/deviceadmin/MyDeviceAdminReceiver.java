/*
 * Receives the platform's device-admin lifecycle callbacks and only logs them under TAG, except
 * when the user asks to deactivate the admin, where it returns fixed text that the system shows in
 * its confirmation before disabling.
 */
package com.telsavan.batterysaver.deviceadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

    static final public String TAG = "MyDeviceAdminReceiver";

    void logMessage(String message){
        Log.i(TAG, message);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        logMessage("admin enabled");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "admin disabled warning";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        logMessage("admin disabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        logMessage("password changed");
    }
}
