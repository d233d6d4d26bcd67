/*
 * Reads and writes strings in private SharedPreferences files named by the caller, as
 * DaggersTracker does for its referrer and clicks.
 */
package ixvirix.tracksdk.util;

import android.content.Context;

public class PrefUtil {

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveString(Context context, String name, String key, String value) {
        // commit() blocks until the value is written to disk.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
