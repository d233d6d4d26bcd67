/*
 * Tests ImageLoader against a local HTTP server that serves a temporary folder holding one valid
 * PNG and one file of text bytes. A remote image should first show the placeholder, then the
 * downloaded bitmap as layer 1 of a TransitionDrawable. The bitmap is then kept in memory, so a
 * second load makes no new request. A file that cannot be decoded should show the error drawable
 * and be fetched again on the next load. A local file that cannot be decoded should be reported
 * but left on disk. Listener callbacks are recorded in one string.
 */
package valreria.libs.imageloader.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.utils.Utils;

import appia.feedserver.AppiaFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import taltelio.ads.appiasdk.TestFeed;
import valreria.libs.imageloader.common.ViewLoadListener;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppiaFeedServer server;
    private ImageLoader loader;
    /**
     * Each callback appends a word and a space. "ok ok " therefore means two successes, and "error
     * " is 6 characters long.
     */
    private final StringBuilder events = new StringBuilder();
    private final ViewLoadListener listener = new ViewLoadListener() {
        @Override
        public void onLoadSuccess() {
            events.append("ok ");
        }

        @Override
        public void onLoadError(int errorCode, String description) {
            events.append("error ");
        }
    };

    @Before
    public void setUp() throws Exception {
        // undecodable bytes decode to null, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.copy(new File(TestFeed.sampleFolder(), "icons/notes.png").toPath(), folder.getRoot().toPath().resolve("good.png"));
        Files.write(folder.getRoot().toPath().resolve("bad.png"), "not an image".getBytes());
        // Port 0 picks a free port. The server records each request path, which TestFeed.count
        // reads.
        server = new AppiaFeedServer(0, folder.getRoot());
        // The tests expect the first resource while loading and the second after a decode failure.
        loader = Utils.initImageLoader(app, R.drawable.ic_def_app_wall_app, R.drawable.ic_launcher);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Works only on a BitmapDrawable whose bitmap was built from a resource, because Robolectric's
     * shadow reports that resource id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void loadShowsPlaceholderThenDownloadedBitmapAndKeepsItInMemory() throws Exception {
        ImageView view = new ImageView(app);
        loader.load(server.getUrl("good.png"), view, listener);
        // The placeholder is set before load returns, with no waiting.
        assertEquals(R.drawable.ic_def_app_wall_app, resId(view.getDrawable()));

        TestFeed.waitFor(() -> view.getDrawable() instanceof TransitionDrawable);
        // Layer 1 of the transition is the image being faded in.
        Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals("ok ", events.toString());

        ImageView other = new ImageView(app);
        loader.load(server.getUrl("good.png"), other, listener);
        // No wait is needed here: a memory hit calls the listener before load returns.
        assertEquals("ok ok ", events.toString());
        // Compared by reference, so the assertion passes only if the cached Bitmap object itself
        // was reused.
        assertTrue(((BitmapDrawable) other.getDrawable()).getBitmap() == shown);
        assertEquals(1, TestFeed.count(server, "/good.png"));
    }

    @Test
    public void undecodableImageShowsErrorImageAndIsNotCached() throws Exception {
        ImageView view = new ImageView(app);
        loader.load(server.getUrl("bad.png"), view, listener);
        TestFeed.waitFor(() -> view.getDrawable() instanceof TransitionDrawable);

        assertEquals("error ", events.toString());
        assertEquals(R.drawable.ic_launcher, resId(((TransitionDrawable) view.getDrawable()).getDrawable(1)));

        loader.load(server.getUrl("bad.png"), new ImageView(app), listener);
        // A length above 6 means a second callback has begun appending.
        TestFeed.waitFor(() -> events.length() > 6);
        assertEquals("error error ", events.toString());
        // Two requests show that the failed decode was not cached.
        assertEquals(2, TestFeed.count(server, "/bad.png"));
    }

    @Test
    public void undecodableLocalFileIsReportedAndKept() throws Exception {
        File bad = new File(folder.getRoot(), "bad.png");
        // A plain file path rather than a URL, so the image is read from disk.
        loader.load(bad.getPath(), new ImageView(app), listener);
        TestFeed.waitFor(() -> events.length() > 0);
        assertEquals("error ", events.toString());
        assertTrue(bad.exists());
    }
}
