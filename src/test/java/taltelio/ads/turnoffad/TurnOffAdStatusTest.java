/*
 * Tests the remove-ads screen reached from the main screen: the points display, the offerwall
 * button, the switch to ads-off at 100 points, and the toast shown without a connection. Each test
 * opens the main activity with the Tapjoy navigation value, idles the looper, and keeps the view
 * of the fragment in main_container. The helpers then read texts and the process overlay from that
 * view. Points are awarded through Tapjoy, and adsOff reads the flag that TurnOffAdsUtils stores.
 */
package taltelio.ads.turnoffad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tapjoy.Tapjoy;
import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.ui.BatteryMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import hightlyrecomended.ads.ads.R;

@RunWith(RobolectricTestRunner.class)
public class TurnOffAdStatusTest {

    private final App app = App.get();
    /**
     * Set by openRemoveAds. Every other helper reads it, so each test calls openRemoveAds first.
     */
    private View screen;

    /** Drawer item 10, as BatteryMainActivity opens it from an intent. */
    private void openRemoveAds() {
        Intent intent = new Intent(app, BatteryMainActivity.class);
        intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, BatteryMainActivity.EXTRA_VALUE_TAPJOY);
        BatteryMainActivity activity = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        // Idling lets the fragment transaction and any posted work finish, so the fragment can be
        // found below.
        idle();
        screen = activity.getFragmentManager().findFragmentById(com.telsavan.batterysaver.R.id.main_container).getView();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The root of TurnOffAdProcessFragment's view, in container_proc. */
    private View overlay() {
        return (View) screen.findViewById(R.id.turn_off_ad_process_icon).getParent();
    }

    /**
     * Reads the stored flag directly; it is false when never written.
     */
    private boolean adsOff() {
        return app.getSharedPreferences(TurnOffAdsUtils.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(TurnOffAdsUtils.PREF_KEY_ADS_OFF, false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsBalanceAndOpensOfferwall() {
        openRemoveAds();

        // A fresh balance of 0 against a target of 100, in the three formats the screen shows.
        assertEquals("0", text(R.id.points_current));
        assertEquals("100 points", text(R.id.points_needed_top));
        assertEquals("of 100", text(R.id.points_needed_bottom));
        assertEquals(app.getString(R.string.earn_points), text(R.id.btn_earn_points));
        assertEquals(View.GONE, overlay().getVisibility());

        screen.findViewById(R.id.btn_earn_points).performClick();
        idle();
        // The offerwall result is judged by the fragment's onContentDismiss log entry, found under
        // its tag.
        assertTrue(ShadowLog.getLogsForTag("{TurnOffAdStatusFragment}").stream()
                .anyMatch(log -> log.msg.equals("onContentDismiss")));
    }

    @Test
    public void adsTurnOffOnlyAtHundredPoints() {
        openRemoveAds();

        // With 99 points the progress is 99, the button asks for more points, no overlay shows,
        // and ads stay on.
        Tapjoy.awardCurrency(app, 99);
        idle();
        assertEquals(99, ((ProgressBar) screen.findViewById(R.id.progress)).getProgress());
        assertEquals(app.getString(R.string.earn_more_points), text(R.id.btn_earn_points));
        assertEquals(View.GONE, overlay().getVisibility());
        assertFalse(adsOff());

        // One more point reaches 100. The overlay then shows the done text and the flag is stored.
        Tapjoy.awardCurrency(app, 1);
        idle();
        assertEquals("100", text(R.id.points_current));
        assertEquals(View.VISIBLE, overlay().getVisibility());
        assertEquals(app.getString(R.string.turn_off_ad_done), text(R.id.turn_off_ad_process_text));
        assertTrue(adsOff());
    }

    @Test
    public void failedConnectionShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network before the screen opens, so the screen's first connection
        // check fails.
        shadowOf(cm).setActiveNetworkInfo(null);

        openRemoveAds();

        // The toast text is matched as a literal string, not through a string resource.
        assertEquals("The Internet connection required", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, overlay().getVisibility());
        assertFalse(adsOff());
    }
}
