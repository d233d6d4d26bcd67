/*
 * Tests AdsLoader's caching against a served feed. A first request loads from the server, and a
 * later request while the ads are still valid is answered from cache. Ads close to expiry are
 * loaded again, and an empty body counts as an error. Each test writes feed.json to a temporary
 * folder and serves it. It then builds a loader for the Appia provider only, with the enemies list
 * and a 30-ad config. Results and errors arrive through a callback that fills two bounded queues,
 * and the test polls them with a timeout because loads finish on another thread.
 */
package taltelio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telsavan.batterysaver.killapps.ListedAppsProvider;

import appia.feedserver.AppiaFeedServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taltelio.ads.appiasdk.TestFeed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppiaFeedServer server;
    /**
     * A capacity of 4 is well above the at most two results any test expects; add throws if a
     * queue is full.
     */
    private final BlockingQueue<List<Ad>> results = new ArrayBlockingQueue<>(4);
    private final BlockingQueue<Integer> errors = new ArrayBlockingQueue<>(4);
    private final AdsLoader.AdsLoadCallBack callBack = new AdsLoader.AdsLoadCallBack() {
        @Override
        public void loadingFinishedOk(List<Ad> ads, int id) {
            results.add(ads);
        }

        @Override
        public void loadingError(int id) {
            errors.add(id);
        }
    };

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both ads are in the APP category. The second is meant to be filtered as an enemy, so one ad
     * is expected back.
     */
    private AdsLoader serveFeedWithTtl(long ttl) throws Exception {
        TestFeed.writeFeed(folder.newFile("feed.json"), ttl, Arrays.asList(
                TestFeed.ad("a", "com.example.notes", "APP"),
                TestFeed.ad("e", "com.example.rival.cleaner", "APP")));
        return serveFolder();
    }

    private AdsLoader serveFolder() throws Exception {
        server = TestFeed.serve(app, folder.getRoot(), "feed.json");
        return new AdsLoader(new int[]{AdsManager.APPIA}, app, ListedAppsProvider.getEnemiesApps(app),
                new AdsManager(app, new AdConfig(30), "1"), false);
    }

    @Test
    public void loadAndNotifyLoadsOnCacheMissAndAnswersFromValidCache() throws Exception {
        AdsLoader loader = serveFeedWithTtl(3600);

        loader.loadAndNotify(AdsManager.APPIA, callBack);
        List<Ad> loaded = results.poll(5, TimeUnit.SECONDS);
        assertEquals(1, loaded.size());
        assertEquals("com.example.notes", loaded.get(0).getAppId());

        loader.loadAndNotify(AdsManager.APPIA, callBack);
        // a hit answers on the caller's thread, without asking the server again
        assertTrue(results.poll() == loaded);
        // The server log shows a single feed request across both calls.
        assertEquals(1, TestFeed.count(server, "/feed.json"));
    }

    @Test
    public void adsExpiringWithinTenSecondsAreNotValidAndLoadAgain() throws Exception {
        AdsLoader loader = serveFeedWithTtl(5);

        loader.loadAndNotify(AdsManager.APPIA, callBack);
        results.poll(5, TimeUnit.SECONDS);
        // With a TTL of 5 s the ads are stored, yet with a 10,000 ms margin they count as not
        // valid, because they expire within 10 s.
        assertTrue(loader.getLoadedAds().getAdsForProvider(AdsManager.APPIA) != null);
        assertEquals(Arrays.asList(AdsManager.APPIA),
                loader.getLoadedAds().getProvidersWithNotValidAds(new int[]{AdsManager.APPIA}, 10000));

        loader.loadAndNotify(AdsManager.APPIA, callBack);
        results.poll(5, TimeUnit.SECONDS);
        // The second call therefore fetches again, which makes two requests in all.
        assertEquals(2, TestFeed.count(server, "/feed.json"));
    }

    @Test
    public void anEmptyFeedBodyIsAFailedLoad() throws Exception {
        // An empty file makes the server answer with an empty body.
        folder.newFile("feed.json");
        AdsLoader loader = serveFolder();

        loader.loadAndNotify(AdsManager.APPIA, callBack);
        // The error carries the provider id, and no result is delivered.
        assertEquals(Integer.valueOf(AdsManager.APPIA), errors.poll(5, TimeUnit.SECONDS));
        assertTrue(results.isEmpty());
    }
}
