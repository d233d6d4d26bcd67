/*
 * Works out the device's country code and caches it in preferences. getLocation reads the cached
 * value first, then asks ipinfo.io, which falls back to ip-api.com if its request or parsing
 * throws, and finally uses the default locale's country. Whatever it ends with is written back to
 * the cache.
 */
package ixvirix.tracksdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Locale;

public class CommonUtils {
    public static String getLocation(Context context) {
        String geo = getPrefLocation(context);
        if (TextUtils.isEmpty(geo)) {
            geo = getLocationIpInfo(false);
        }
        if (TextUtils.isEmpty(geo)) {
            Locale locale = Locale.getDefault();
            geo = locale.getCountry();
            savePrefLocation(geo, context);
        } else {
            // This branch also rewrites a value that was just read from the cache.
            savePrefLocation(geo, context);
        }

        return geo;
    }

    // reserve is true when this lookup is already the fallback, so no further fallback is tried
    private static String getLocationIpInfo(boolean reserve) {
        String geo;
        try {
            String json = NetworkUtil.getJSON("http://ipinfo.io/json", 3000);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                IpInfoGeo deviceLocationRes = gson.fromJson(json, IpInfoGeo.class);
                // If fromJson returns null, this throws and is handled like a failed request.
                geo = deviceLocationRes.country;
            } else {
                // An empty body returns empty without trying ip-api.com, because only a thrown
                // exception switches services.
                geo = "";
            }
        } catch (Exception e) {
            if (!reserve) {
                // Passing true makes ip-api.com the last attempt, so the two methods call each
                // other at most once.
                geo = getLocationIpApi(true);
            } else {
                geo = "";
            }
        }
        return geo;
    }

    // reserve is true when this lookup is already the fallback, so no further fallback is tried
    private static String getLocationIpApi(boolean reserve) {
        String geo;
        try {
            String json = NetworkUtil.getJSON("http://ip-api.com/json", 3000);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                IpApiGeo deviceLocationRes = gson.fromJson(json, IpApiGeo.class);
                geo = deviceLocationRes.countryCode;
            } else {
                geo = "";
            }
        } catch (Exception e) {
            if (!reserve) {
                geo = getLocationIpInfo(true);
            } else {
                geo = "";
            }
        }
        return geo;
    }

    public static final String PREF_LOCATION = "locationtacksdk";

    private static String getPrefLocation(Context context) {
        // Reading and saving pass the same two PrefUtil arguments, so they address the same stored
        // entry.
        return PrefUtil.getString(context.getApplicationContext(), PREF_LOCATION, PREF_LOCATION);
    }

    private static void savePrefLocation(String saved, Context context) {
        PrefUtil.saveString(context.getApplicationContext(), PREF_LOCATION, PREF_LOCATION, saved);
    }

}
