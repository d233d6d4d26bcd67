/*
 * Provides helpers shared by the ad tests. They serve a folder over a local AppiaFeedServer and
 * point the Appia API at it, build ad JSON and feed files, count requests, and wait for background
 * work. serve must run before a loader reads the feed URL, because the URL is taken from the Appia
 * API's preferences.
 */
package taltelio.ads.appiasdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import appia.feedserver.AppiaFeedServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helpers: serve a folder through the Appia server stand-in with AppiaAPI's setting pointed
 * at it, write feeds, and wait for background work while the main looper runs.
 */
public class TestFeed {

    /** The sample feed and its icons in src/test/resources/appia. */
    public static File sampleFolder() throws Exception {
        // Finds the folder through the classpath, so it works wherever the test resources are
        // copied. The resource must be a plain file, because toURI on a jar entry cannot become a
        // File.
        return new File(TestFeed.class.getResource("/appia/feed.json").toURI()).getParentFile();
    }

    public static AppiaFeedServer serve(Context context, File folder, String feedName) throws IOException {
        AppiaFeedServer server = new AppiaFeedServer(0, folder);
        // commit writes synchronously, unlike apply, so the URL is stored before the caller starts
        // loading.
        context.getSharedPreferences(AppiaAPI.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppiaAPI.PREF_KEY_FEED_URL, server.getUrl(feedName)).commit();
        return server;
    }

    public static String ad(String tag, String appId, String category) {
        // The name equals appId, and the icon and impression paths come from tag. Values are
        // inserted without escaping, so they must not contain quotes or backslashes.
        return "{\"tag\":\"" + tag + "\",\"appId\":\"" + appId + "\",\"name\":\"" + appId
                + "\",\"description\":\"d\",\"iconUrl\":\"icons/" + tag + ".png\",\"storeRating\":4.5,"
                + "\"clickUrl\":\"https://play.google.com/store/apps/details?id=" + appId + "\","
                + "\"impressionUrl\":\"impression/" + tag + "\",\"category\":\"" + category + "\"}";
    }

    public static void writeFeed(File file, long ttl, List<String> ads) throws IOException {
        // The feed is an object with ttl and the ads joined by commas. An empty list gives an
        // empty ads array.
        Files.write(file.toPath(), ("{\"ttl\":" + ttl + ",\"ads\":[" + String.join(",", ads) + "]}").getBytes("UTF-8"));
    }

    public static int count(AppiaFeedServer server, String path) {
        // Counts exact path matches in the server's request log.
        return Collections.frequency(server.getRequests(), path);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 200 rounds of 25 ms looper time plus a 25 ms sleep, about 5 s of real time,
        // and checks the condition after each idle.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in 5 s");
    }
}
