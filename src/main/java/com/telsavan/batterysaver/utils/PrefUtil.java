package com.telsavan.batterysaver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to SharedPreferences: the first String names the preferences file, the second the
 * key. Files are opened with MODE_MULTI_PROCESS, as the settings screen opens Config.PREFERENCE_NAME.
 */
public class PrefUtil {

    static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return getPrefs(context, name).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String name, String key, boolean value) {
        getPrefs(context, name).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return getPrefs(context, name).getInt(key, defValue);
    }

    public static void saveInt(Context context, String name, String key, int value) {
        getPrefs(context, name).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return getPrefs(context, name).getLong(key, defValue);
    }

    public static void saveLong(Context context, String name, String key, long value) {
        getPrefs(context, name).edit().putLong(key, value).commit();
    }

    /**
     * Stores the list as arrayName_size and arrayName_0..n-1, replacing what was stored before.
     */
    public static void saveArray(Context context, String name, List<String> array, String arrayName) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        int oldSize = getPrefs(context, name).getInt(arrayName + "_size", 0);
        for (int i = array.size(); i < oldSize; i++) {
            editor.remove(arrayName + "_" + i);
        }
        editor.putInt(arrayName + "_size", array.size());
        for (int i = 0; i < array.size(); i++) {
            editor.putString(arrayName + "_" + i, array.get(i));
        }
        editor.commit();
    }

    /**
     * Returns the list in saved order; empty when nothing was saved.
     */
    public static List<String> loadArray(Context context, String name, String arrayName) {
        SharedPreferences prefs = getPrefs(context, name);
        int size = prefs.getInt(arrayName + "_size", 0);
        List<String> array = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            array.add(prefs.getString(arrayName + "_" + i, null));
        }
        return array;
    }
}
