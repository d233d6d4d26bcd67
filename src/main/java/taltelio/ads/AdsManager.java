/*
 * Builds the one Appia client from a site id and request settings, and maps provider ids to that
 * client or its name.
 */
package taltelio.ads;

import android.content.Context;

import taltelio.ads.appiasdk.AppiaAPI;

/**
 * Holds the ads providers; each has an id that AdsLoader is given.
 */
public class AdsManager {
    public static final int APPIA = 1;

    private final AppiaAPI appiaAPI;

    public AdsManager(Context context, AdConfig adConfig, String appiaSiteId) {
        appiaAPI = new AppiaAPI(context, appiaSiteId);
        // execute() reads adConfig.adsCount, so the config is set here before any load can run.
        appiaAPI.setConfig(adConfig);
    }

    public AppiaAPI getAppiaAPI() {
        return appiaAPI;
    }

    /**
     * Ids other than APPIA give null here and in getAdsAPIName.
     */
    public AdsAPI getAdsAPIById(int id) {
        switch (id) {
            case APPIA:
                return appiaAPI;
            default:
                return null;
        }
    }

    public static String getAdsAPIName(int id) {
        switch (id) {
            case APPIA:
                return AppiaAPI.NAME;
            default:
                return null;
        }
    }
}
