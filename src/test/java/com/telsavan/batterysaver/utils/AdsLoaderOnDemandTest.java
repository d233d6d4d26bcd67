/*
 * Checks that on-demand ad loading builds app walls per category from a served feed. It drops
 * enemy apps and installed apps and caps the apps wall at sixteen distinct ids. The test writes a
 * JSON feed into a temporary folder and serves it through AppiaFeedServer, with the feed URL
 * stored where the Appia API reads it. It then waits on a latch for the loader's callback with its
 * list of walls. tearDown stops the server after each test.
 */
package com.telsavan.batterysaver.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.telsavan.batterysaver.ui.appwall.AppWall;

import appia.feedserver.AppiaFeedServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taltelio.ads.Ad;
import taltelio.ads.appiasdk.TestFeed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsLoaderOnDemandTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppiaFeedServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects the app ids into a set, so comparisons ignore order and duplicates.
     */
    private static Set<String> ids(AppWall wall) {
        Set<String> res = new HashSet<>();
        for (Ad ad : wall.getAds()) {
            res.add(ad.getAppId());
        }
        return res;
    }

    @Test
    public void filtersEnemiesAndInstalledAppsAndKeepsSixteenDistinctAppsPerCategory() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        List<String> ads = new ArrayList<>();
        // The first ad is meant to be filtered as an enemy app, and the second names the package
        // installed just above. Neither should reach a wall.
        ads.add(TestFeed.ad("e", "com.example.rival.cleaner", "APP"));
        ads.add(TestFeed.ad("i", "com.example.installed", "APP"));
        Set<String> firstSixteenApps = new HashSet<>();
        // Twenty apps, app0 to app19, follow. Only the first sixteen are expected on the apps
        // wall.
        for (int i = 0; i < 20; i++) {
            ads.add(TestFeed.ad("a" + i, "app" + i, "APP"));
            if (i < 16) {
                firstSixteenApps.add("app" + i);
            }
            if (i == 4) {
                // a repeated id replaces the earlier ad without counting again
                ads.add(TestFeed.ad("dup", "app0", "APP"));
            }
        }
        // The enemy app, the installed app, twenty apps and the duplicate make 23 entries before
        // the games. A limit of 30 ads therefore leaves room for only g0 to g6.
        for (int i = 0; i < 12; i++) {
            ads.add(TestFeed.ad("g" + i, "game" + i, "GAME"));
        }
        File feed = folder.newFile("feed.json");
        TestFeed.writeFeed(feed, 3600, ads);
        server = TestFeed.serve(app, folder.getRoot(), "feed.json");

        final List<AppWall> walls = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The callback may run on another thread, and the latch hands the walls back to the test
        // thread.
        AdsLoaderOnDemand.loadAds(app, appWalls -> {
            walls.addAll(appWalls);
            done.countDown();
        });
        // If no callback comes within 5 s, walls stays empty and the first get below fails the
        // test.
        done.await(5, TimeUnit.SECONDS);

        // The feed's first 30 ads (AdConfig(30)) hold the 20 apps and 7 games
        assertEquals(firstSixteenApps, ids(walls.get(0)));
        // The size is checked as well, so the duplicate for app0 must not have added a second ad.
        assertEquals(16, walls.get(0).getAds().size());
        assertEquals(7, ids(walls.get(1)).size());
        // The apps wall comes first and is titled Apps.
        assertEquals("Apps", walls.get(0).getTitle());
    }
}
