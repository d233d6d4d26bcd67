package taltelio.ads.appiasdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import hightlyrecomended.ads.ads.R;

import taltelio.ads.Ad;
import taltelio.ads.AdConfig;
import taltelio.ads.AdsAPI;
import taltelio.ads.AppsIdFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Appia ad feed. The feed address is the PREF_KEY_FEED_URL preference, or
 * R.string.appia_feed_url when that is unset. The feed is JSON:
 * {"ttl": seconds the ads stay valid, "ads": [{"tag", "appId", "name", "description", "iconUrl",
 * "storeRating", "clickUrl", "impressionUrl", "category": "APP" or "GAME"}]}; links may be
 * relative to the feed address.
 */
public class AppiaAPI implements AdsAPI {
    public static final String NAME = "Appia";
    public static final String PREF_NAME = "appia_sdk";
    public static final String PREF_KEY_FEED_URL = "feed_url";

    static final OkHttpClient httpClient = new OkHttpClient();

    private final Context context;
    private final String siteId;
    private AdConfig adConfig;
    private List<Ad> ads = new ArrayList<Ad>();
    private long ttl;

    private static class Feed {
        long ttl;
        List<AppiaAd> ads;
    }

    public AppiaAPI(Context context, String siteId) {
        this.context = context;
        this.siteId = siteId;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void setConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * Fetches the feed on the calling thread and keeps at most adConfig.adsCount of its ads.
     */
    @Override
    public boolean execute() {
        HttpUrl feedUrl = HttpUrl.parse(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PREF_KEY_FEED_URL, context.getString(R.string.appia_feed_url)));
        HttpUrl url = feedUrl.newBuilder()
                .addQueryParameter("siteId", siteId)
                .addQueryParameter("count", String.valueOf(adConfig.adsCount))
                .build();
        try {
            Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return false;
            }
            Feed feed = new Gson().fromJson(response.body().charStream(), Feed.class);
            // An empty body parses to no feed at all.
            if (feed == null || feed.ads == null) {
                return false;
            }
            ArrayList<Ad> res = new ArrayList<Ad>();
            for (AppiaAd ad : feed.ads) {
                if (res.size() == adConfig.adsCount) {
                    break;
                }
                ad.resolveLinks(feedUrl);
                res.add(ad);
            }
            ads = res;
            ttl = System.currentTimeMillis() + feed.ttl * 1000;
            return true;
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<Ad> getAds() {
        return ads;
    }

    @Override
    public ArrayList<Ad> getFilteredAds(AppsIdFilter appsIdFilter) {
        ArrayList<Ad> res = new ArrayList<Ad>();
        for (Ad ad : ads) {
            if (appsIdFilter.isAllowed(ad.getAppId())) {
                res.add(ad);
            }
        }
        return res;
    }

    @Override
    public long getTTLForAds() {
        return ttl;
    }
}
