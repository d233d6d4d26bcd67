/*
 * Fetches ads from the Appia API on a new background thread and groups them into two app walls,
 * apps first and then games, for the given listener. The ad list is passed through a
 * BasicListFilter built from ListedAppsProvider.getEnemiesApps. Each category keeps at most the
 * configured per-network count of distinct app ids, and each list is shuffled before delivery. The
 * listener is called on the worker thread, so a listener that touches views must post to the UI
 * thread itself.
 */
package com.telsavan.batterysaver.utils;

import android.content.Context;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.killapps.ListedAppsProvider;
import com.telsavan.batterysaver.ui.appwall.AppWall;

import taltelio.ads.Ad;
import taltelio.ads.AdConfig;
import taltelio.ads.AdsManager;
import taltelio.ads.BasicListFilter;
import taltelio.ads.appiasdk.AppiaAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AdsLoaderOnDemand {

    public static void loadAds(final Context context, final OnAdsLoadedListener onAdsLoadedListener) {
        final AdsManager adsManger = new AdsManager(context, new AdConfig(1), String.valueOf
                (context.getResources().getInteger(R.integer.appia_site_id)));
        final AppiaAPI appiaAPI = adsManger.getAppiaAPI();

        // The API's config is replaced right after it is taken from the manager, before execute
        // runs on the worker thread.
        appiaAPI.setConfig(new AdConfig(30));

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppWall> appWalls = new ArrayList<AppWall>();
                HashMap<String, Ad> appsMap = new HashMap<String, Ad>();
                HashMap<String, Ad> gameMap = new HashMap<String, Ad>();
                // When execute returns false, both maps stay empty, yet the listener still
                // receives two walls with empty lists.
                if (appiaAPI.execute()) {
                    List<Ad> adsList = appiaAPI.getFilteredAds(new BasicListFilter(ListedAppsProvider.getEnemiesApps(context
                            .getApplicationContext()), context.getApplicationContext()));
                    int appsCount = 0;
                    int gamesCount = 0;
                    for (Ad ad : adsList) {
                        if (appsCount > Config.APP_WALL_ITEMS_MAX_COUNT_PER_CATEGORY_PER_NETWORK && gamesCount > Config.APP_WALL_ITEMS_MAX_COUNT_PER_CATEGORY_PER_NETWORK) break;
                        // Ads of any other category are ignored.
                        switch (ad.getCategory()) {
                            case APP:
                                if (appsCount < Config.APP_WALL_ITEMS_MAX_COUNT_PER_CATEGORY_PER_NETWORK) {
                                    // put returns the ad previously stored for that app id, so a
                                    // repeated id replaces the stored ad without raising the
                                    // count. With a cap of 2 and ads A, B, A, the map ends with A
                                    // and B, and A holds the later ad. Once a category reaches its
                                    // cap, further ads of that category are skipped, repeats
                                    // included.
                                    if (appsMap.put(ad.getAppId(), ad) == null) {
                                        appsCount++;
                                    }
                                }
                                break;
                            case GAME:
                                if (gamesCount < Config.APP_WALL_ITEMS_MAX_COUNT_PER_CATEGORY_PER_NETWORK) {
                                    if (gameMap.put(ad.getAppId(), ad) == null) {
                                        gamesCount++;
                                    }
                                }
                                break;
                        }
                    }
                }
                ArrayList<Ad> appsList = new ArrayList<Ad>(appsMap.values());
                ArrayList<Ad> gamesList = new ArrayList<Ad>(gameMap.values());
                Collections.shuffle(appsList);
                Collections.shuffle(gamesList);
                appWalls.add(new AppWall(context.getString(R.string.app_wall_title_apia_apps), appsList));
                appWalls.add(new AppWall(context.getString(R.string.app_wall_title_apia_games), gamesList));
                onAdsLoadedListener.onAdsLoaded(appWalls);
            }
        }).start();
    }

    public interface OnAdsLoadedListener {
        void onAdsLoaded(List<AppWall> appWallList);
    }
}
