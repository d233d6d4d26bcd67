package taltelio.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The last ads loaded per provider, with the time they stay valid until. It is filled on the
 * loader's thread and read on the caller's, so every access is synchronized.
 */
public class LoadedAdsHolder {

    public static class LoadedAds {
        private final int id;
        private final long ttl;
        private final ArrayList<Ad> ads;

        /**
         * @param ttl absolute expiry time in epoch ms
         */
        public LoadedAds(int id, long ttl, ArrayList<Ad> ads) {
            this.id = id;
            this.ttl = ttl;
            this.ads = ads;
        }

        public List<Ad> getAds() {
            return ads;
        }
    }

    private final HashMap<Integer, LoadedAds> loadedAds = new HashMap<Integer, LoadedAds>();

    public synchronized void put(LoadedAds ads) {
        loadedAds.put(ads.id, ads);
    }

    public synchronized LoadedAds getAdsForProvider(int id) {
        return loadedAds.get(id);
    }

    public synchronized void removeAdsForProvider(int id) {
        loadedAds.remove(id);
    }

    /**
     * Ads are valid when loaded and still valid timeRange ms from now.
     */
    public synchronized boolean isAdsValid(int id, long timeRange) {
        LoadedAds ads = loadedAds.get(id);
        return ads != null && ads.ttl > System.currentTimeMillis() + timeRange;
    }

    public synchronized ArrayList<Integer> getProvidersWithNotValidAds(int[] providers, long timeRange) {
        ArrayList<Integer> res = new ArrayList<Integer>();
        for (int id : providers) {
            if (!isAdsValid(id, timeRange)) {
                res.add(id);
            }
        }
        return res;
    }
}
