package taltelio.ads.turnoffad;

import android.content.Context;

import taltelio.ads.utils.PrefUtil;

/**
 * Keeps whether the user has turned ads off by collecting the points on the status screen.
 */
public class TurnOffAdsUtils {
    public static final String PREF_NAME = "turn_off_ads";
    public static final String PREF_KEY_ADS_OFF = "PREF_KEY_ADS_OFF";

    public static void setOffAds(Context context, boolean isOff) {
        PrefUtil.saveBoolean(context, PREF_NAME, PREF_KEY_ADS_OFF, isOff);
    }
}
