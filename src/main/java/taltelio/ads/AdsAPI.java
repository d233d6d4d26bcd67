/*
 * Contract for one ad provider: setConfig, then execute to fetch, then read all ads or those
 * passing an AppsIdFilter, plus their TTL.
 */
package taltelio.ads;

import java.util.ArrayList;
import java.util.List;

public interface AdsAPI {
    String getName();

    void setConfig(AdConfig adConfig);

    boolean execute();

    List<Ad> getAds();

    ArrayList<Ad> getFilteredAds(AppsIdFilter appsIdFilter);

    long getTTLForAds();

}
