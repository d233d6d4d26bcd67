/*
 * Loads ads from a set of providers in the background and keeps them, per provider, in a
 * LoadedAdsHolder. All loading runs as tasks on a one-thread scheduled executor. Each task gets
 * the provider's AdsAPI from the AdsManager, calls execute, stores the filtered ads with their
 * TTL, reports to an optional callback and prefetches the icons. With autoLoad on, each task
 * schedules its own next run: at the TTL on success, or two hours later on failure. Callbacks for
 * fresh loads run on the executor thread.
 */
package taltelio.ads;

import android.content.Context;
import android.util.Log;

import valreria.libs.imageloader.config.LoaderConfiguration;
import valreria.libs.imageloader.thread.ImageLoadListener;
import valreria.libs.imageloader.thread.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdsLoader {

    /**
     * Retry delay in seconds: 7200, that is two hours, used with TimeUnit.SECONDS.
     */
    private static final int TIME_OUT_FOR_RETRY_TO_LOAD = 60 * 60 * 2;

    private AdsManager adsManger;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean autoLoad;
    private List<String> enemiesApps;

    private final LoadedAdsHolder loadedAds;
    private int[] providers;

    /**
     * One worker thread, so load tasks for different providers run one after another, never in
     * parallel.
     */
    private ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);

    public interface AdsLoadCallBack {
        void loadingFinishedOk(List<Ad> ads, int id);
        void loadingError(int id);
    }

    /**
     * context is set before initImageLoader, which reads its cache directory. The first load
     * starts only after the image loader exists, because finished tasks use it to fetch icons.
     */
    public AdsLoader(int[] providers, Context context, List<String> enemiesApps, AdsManager adsManger, boolean autoLoad) {
        this.enemiesApps = enemiesApps;
        this.adsManger = adsManger;
        this.loadedAds = new LoadedAdsHolder();
        this.providers = providers;
        this.context = context;
        this.autoLoad = autoLoad;
        initImageLoader();
        if (autoLoad) {
            loadAdsIfNeed();
        }
    }

    public LoadedAdsHolder getLoadedAds() {
        return loadedAds;
    }

    private void invalidateAds(int id) {
        loadedAds.removeAdsForProvider(id);
    }

    /**
     * Drops the stored ads of each listed provider, then, with autoLoad on, queues loads for every
     * provider whose ads are no longer valid.
     */
    public void invalidateAds(ArrayList<Integer> notValidProviders) {
        for (Integer integer : notValidProviders) {
            invalidateAds(integer);
        }
        if (autoLoad) {
            loadAdsIfNeed();
        }
        Log.d("WidgetAdsMAnager", " invalidate " + notValidProviders.size());
    }

    /**
     * Asks the holder which configured providers lack valid ads for TIME_RANGE and queues one
     * callback-free load for each; the apps filter is rebuilt from enemiesApps on every call.
     */
    public void loadAdsIfNeed() {
        AppsIdFilter appsIdFilter = new BasicListFilter(enemiesApps, context);
        ArrayList<Integer> providersWithNotValid = loadedAds.getProvidersWithNotValidAds(providers, TIME_RANGE);
        if (providersWithNotValid.size() > 0) {
            for (Integer integer : providersWithNotValid) {
                executor.submit(getLoadAdsTaskForNetwork(adsManger, integer, appsIdFilter, null));
            }
        }
    }

    /**
     * With valid stored ads, the callback runs at once on the caller's thread; otherwise a load is
     * queued and the callback runs later on the executor thread. The callback must not be null.
     */
    public void loadAndNotify(int id, AdsLoadCallBack callcback) {
        if (!loadedAds.isAdsValid(id, TIME_RANGE)) {
            AppsIdFilter appsIdFilter = new BasicListFilter(enemiesApps, context);
            executor.submit(getLoadAdsTaskForNetwork(adsManger, id, appsIdFilter, callcback));
        } else {
            callcback.loadingFinishedOk(loadedAds.getAdsForProvider(id).getAds(), id);
        }
    }


    @SuppressWarnings("FieldCanBeLocal")
    private Context context;

    private Runnable getLoadAdsTaskForNetwork(final AdsManager adsManger, final int id, final AppsIdFilter appsIdFilter,  final AdsLoadCallBack callcback) {
        return new Runnable() {
            @Override
            public void run() {
                AdsAPI api = adsManger.getAdsAPIById(id);
                Log.d("WidgetAdsMAnager", " loading ads of provider " + AdsManager.getAdsAPIName(id));
                boolean result = api.execute();
                if (result) {
                    ArrayList<Ad> ads = api.getFilteredAds(appsIdFilter);
                    loadedAds.put(new LoadedAdsHolder.LoadedAds(id, api.getTTLForAds(), ads));
                    if (autoLoad) {
                        // Long.MAX_VALUE marks ads that never expire, so no reload is scheduled.
                        // Otherwise the TTL is taken as an absolute time in milliseconds and the
                        // delay is (TTL - now) / 1000 seconds, truncated: a TTL 90,500 ms ahead
                        // reloads after 90 s.
                        if (api.getTTLForAds() != Long.MAX_VALUE) {
                            long currentTime = System.currentTimeMillis();
                            if ((api.getTTLForAds()) > currentTime) {
                                executor.schedule(getLoadAdsTaskForNetwork(adsManger, id, appsIdFilter, null),(api.getTTLForAds() - currentTime) / 1000, TimeUnit.SECONDS);
                            } else {
                                // Nothing is rescheduled here, so this provider stops refreshing
                                // until another load is triggered.
                                Log.e("AdsLoader", "loaded already not valid adsssss");
                            }
                        }
                    }
                    // The callback receives the ads before their icons are fetched.
                    if (callcback != null) {
                        callcback.loadingFinishedOk(ads, id);
                    }
                    loadAdsImages(ads);

                } else {
                    // On failure nothing is stored; with autoLoad on, the same load is retried
                    // after TIME_OUT_FOR_RETRY_TO_LOAD seconds.
                    if (autoLoad) {
                        executor.schedule(getLoadAdsTaskForNetwork(adsManger, id, appsIdFilter, null), TIME_OUT_FOR_RETRY_TO_LOAD, TimeUnit.SECONDS);
                    }
                    if (callcback != null) {
                        callcback.loadingError(id);
                    }
                }
            }
        };
    }

    /**
     * Requests each ad's icon through loadFileFromWebOnly; the listener ignores every result.
     */
    private void loadAdsImages(ArrayList<Ad> ads) {
        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void webWorkIsDone() {

            }

            @Override
            public void imageLoaded(String path) {

            }

            @Override
            public void imageLoadError(int error, String url) {

            }
        };
        for (Ad ad : ads) {
            imageLoader.loadFileFromWebOnly(ad.getIconUrl(), listener);
        }
    }


    private ImageLoader imageLoader;

    /**
     * The cache goes in a "cache" folder under the external cache directory, with 200 by 200
     * thumbnails and no transitions.
     */
    private void initImageLoader() {
        LoaderConfiguration.Builder b = new LoaderConfiguration.Builder();
        b.setCacheDirPath(context.getExternalCacheDir() + File.separator + "cache").setThumbnailSize(200, 200);
        b.setUseTransition(false);
        LoaderConfiguration config = b.build();
        imageLoader = ImageLoader.init(context, config);
    }

    /**
     * Validity window of 10,000, passed to the holder's validity checks.
     */
    private static final long TIME_RANGE = 1000 * 10;


}
