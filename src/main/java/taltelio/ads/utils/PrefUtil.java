package taltelio.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to SharedPreferences (first String: file, second: key), opened the same way as
 * the app's own PrefUtil, so both read and write the same values.
 */
public class PrefUtil {

    private static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return getPrefs(context, name).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String name, String key, boolean value) {
        getPrefs(context, name).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return getPrefs(context, name).getLong(key, defValue);
    }

    public static void saveLong(Context context, String name, String key, long value) {
        getPrefs(context, name).edit().putLong(key, value).commit();
    }
}
