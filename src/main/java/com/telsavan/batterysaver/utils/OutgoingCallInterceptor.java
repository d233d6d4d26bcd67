/*
 * Watches outgoing calls and, when the dialed number equals the remote assistance number from
 * resources, starts listening to call state. When the call goes off-hook, it saves a persistent
 * flag that the user called and sets a static in-call flag. On the next idle state it stops
 * listening and clears the in-call flag. Other classes read both flags through the static getters.
 */
package com.telsavan.batterysaver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;

public class OutgoingCallInterceptor extends BroadcastReceiver {
    private static final String TAG = "OutgoingCallInterceptor";
    private static final String PREF_KEY_WAS_USER_CALLED = "PREF_KEY_WAS_USER_CALLED";
    /**
     * Static and held only in memory, so it is shared by all receiver instances and resets to
     * false when the process restarts, unlike the saved preference.
     */
    protected static boolean isCallToRaStarted = false;
    private TelephonyManager telephony;
    private MyPhoneStateListener phoneListener;

    public static boolean isUserCalledToRA(Context context) {
        return taltelio.ads.utils.PrefUtil.getBoolean(context, Config.PREFERENCE_NAME, PREF_KEY_WAS_USER_CALLED, false);
    }

    public static boolean isUserCallToRANow() {
        return isCallToRaStarted;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //Setting up the PhoneStateListener to Listener Call state
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // The comparison is exact, so the extra must match the resource string character for
        // character; a null number simply fails.
        boolean equalsSupportNumber = context.getString(R.string.remote_assistance_phone_number).equals(number);
        if (equalsSupportNumber) {
            phoneListener = new MyPhoneStateListener(context);
            telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void onDestroy() {
        // telephony is set only after a matching call. Passing the registered listener with
        // LISTEN_NONE stops its call-state updates.
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    protected class MyPhoneStateListener extends PhoneStateListener {

        private Context context;

        public MyPhoneStateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.v(TAG, "IDLE");
                    // An idle state before any off-hook just keeps the flag false and leaves
                    // listening on.
                    if (isCallToRaStarted) {
                        //release receiver which will stop listen events
                        OutgoingCallInterceptor.this.onDestroy();
                    }
                    isCallToRaStarted = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.v(TAG, "OFFHOOK");
                    taltelio.ads.utils.PrefUtil.saveBoolean(context, Config.PREFERENCE_NAME, PREF_KEY_WAS_USER_CALLED, true);
                    isCallToRaStarted = true;
                    break;
            }
        }
    }
}
