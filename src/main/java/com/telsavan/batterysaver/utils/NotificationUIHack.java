/*
 * Marks intents with boolean click extras and reports each extra as present only once per process.
 * A lazily created singleton remembers the keys it has already reported.
 */
package com.telsavan.batterysaver.utils;

import android.content.Intent;

import java.util.HashSet;

public class NotificationUIHack {

    public final static String NOTIFICATION_CLICK_KEY_SAVE_MORE_ENERGY = "NOTIFICATION_CLICK_LEY_SAVE_MORE_ENERGY";
    public final static String NOTIFICATION_CLICK_KEY_DOUBLE_ENERGY = "NOTIFICATION_CLICK_LEY_DOUBLE_ENERGY";
    public final static String NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_BATTERY_FIRST = "NOTIFICATION_CLICK_LEY_PROLONGATION_KEY_BATTERY_FIRST";
    public final static String NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_BATTERY_SECOND = "NOTIFICATION_CLICK_LEY_PROLONGATION_KEY_BATTERY_SECOND";
    public final static String NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_RUNNING_APPS = "NOTIFICATION_CLICK_LEY_PROLONGATION_KEY_RUNNING_APPS";

    private static NotificationUIHack instance;
    private HashSet<String> keys;

    private NotificationUIHack() {
        keys = new HashSet<String>();
    }

    public static synchronized NotificationUIHack get() {
        if (instance == null) {
            instance = new NotificationUIHack();
        }
        return instance;
    }

    public boolean hasKeyInBundle(Intent intent, String key) {

        // True only if the intent carries the extra as true and the key has not been reported
        // before. The first true result records the key, so a later intent with the same key
        // returns false until the process restarts.
        boolean res = intent.getBooleanExtra(key, false) & !keys.contains(key);
        if (res) {
            keys.add(key);
        }
        return res;
    }

    public void setKeyInBundle(Intent intent, String key) {
        intent.putExtra(key, true);
    }
}
