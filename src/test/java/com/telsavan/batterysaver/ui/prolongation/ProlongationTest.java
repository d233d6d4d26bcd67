/*
 * Tests the prolongation flow: the main screen's prolong button, the KillApps command sent to
 * KeeperService, and the result screen that follows. It also covers the result screen's ad
 * banners, its energy-mode button and its every-third-visit rating dialog. The screen starts
 * KeeperService with a ResultReceiver in the intent. Tests either run the real service with that
 * intent or call the receiver's send directly, then advance the main looper so the screen's timed
 * steps play. A shadow makes send post to the receiver's Handler, so a result arrives only when
 * that looper runs. Fake running processes come from a shared ActivityManager shadow.
 */
package com.telsavan.batterysaver.ui.prolongation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.TestProcesses;
import com.telsavan.batterysaver.handlers.KillApps;
import com.telsavan.batterysaver.service.KeeperService;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestProcesses.ShadowMemoryActivityManager.class, ProlongationTest.ShadowHandlerResultReceiver.class})
public class ProlongationTest {

    /**
     * Robolectric's ResultReceiver calls onReceiveResult on the sending thread; a device posts it
     * to the receiver's Handler, as this does.
     */
    @Implements(ResultReceiver.class)
    public static class ShadowHandlerResultReceiver extends ShadowResultReceiver {
        /**
         * Robolectric injects the ResultReceiver instance being shadowed, so send can reach its
         * private members.
         */
        @RealObject
        private ResultReceiver receiver;

        @Implementation
        protected void send(final int resultCode, final Bundle resultData) {
            // Reads the receiver's private Handler by reflection. The posted call runs
            // onReceiveResult only when that Handler's looper is idled, which is why the tests
            // idle the main looper after each send. The receiver must have been built with a
            // Handler.
            Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
            handler.post(() -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                    ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                    ReflectionHelpers.ClassParameter.from(Bundle.class, resultData)));
        }
    }

    private App app;

    @Before
    public void setUp() {
        // The cast is needed because getServiceHelper is declared on App, and the test application
        // is an App.
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void prolongButtonKillsAppsInKeeperServiceAndShowsResult() throws Exception {
        // Registers two fake running packages so that KillApps has work to do.
        TestProcesses.run(app, "com.example.game", "com.example.chat");
        BatteryMainActivity main = Robolectric.buildActivity(BatteryMainActivity.class).setup().get();
        main.findViewById(R.id.btn_prolong).performClick();
        // Advances the main looper 200 ms, so any posted or delayed launch from the click has run
        // before the started intent is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent prolong = shadowOf(main).getNextStartedActivity();
        assertEquals(ProlongationActivity.class.getName(), prolong.getComponent().getClassName());

        ProlongationActivity activity = Robolectric.buildActivity(ProlongationActivity.class, prolong).setup().get();
        // The screen sends its command to KeeperService during setup. The helper skips other
        // started services to find that command.
        Intent command = nextKeeperServiceIntent();
        // Confirms that the intent carries a KillApps command before the service runs it.
        assertTrue(app.getServiceHelper().check(command, KillApps.class));
        // The real service is created and started with start id 1. It does the kill work and
        // reports back through the receiver in the intent.
        ServiceController<KeeperService> service = Robolectric.buildService(KeeperService.class, command)
                .create().startCommand(0, 1);
        // Polling with real sleeps helps only because the work runs on another thread. The loop
        // checks every 10 ms, up to about 5 s in all, for the service stopping itself, and moves
        // on even if it never does.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // 1700 ms of looper time lets the posted result and the screen's timed switch to the
        // result fragment run. showResultScreen uses the same amount.
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow must report com.example.chat, the second of the two packages started at the
        // top, once the kill pass is over.
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        // The process fragment must be gone and the result fragment, found by its literal tag,
        // must be present, with the action bar showing the result title.
        assertNull(activity.getFragmentManager().findFragmentByTag(ProlongationProcessFragment.TAG));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ProlongationResultFragment"));
        assertEquals(app.getString(R.string.prolongation_screen_result_title),
                activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void leavingAndComingBackDuringTheResultStepsPlaysThemOnce() {
        // animation frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        ActivityController<ProlongationActivity> controller = Robolectric.buildActivity(ProlongationActivity.class).setup();
        // Takes the receiver from the command intent and reports success directly, without running
        // the service.
        ResultReceiver callback = nextKeeperServiceIntent().getParcelableExtra(KeeperService.EXTRA_STATUS_RECEIVER);
        callback.send(0, new Bundle());
        // 300 ms moves the screen into its result steps before the activity leaves the foreground.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Leaves and re-enters the foreground while the result steps are only part done.
        controller.pause().stop().restart().resume();
        // Twenty steps of 100 ms, 2 s in all, let the remaining steps and any replay finish.
        // Because frames are paused, each step also advances the animation frames.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        ProlongationActivity activity = controller.get();
        // Exactly one child in the done content shows that the result steps were added once, not
        // again after resume.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.prolongation_done_content)).getChildCount());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ProlongationResultFragment"));
    }

    @Test
    public void failedFacebookBannerFallsBackToAdMob() throws Exception {
        // Installing a package named com.facebook.katana makes the result screen choose the
        // Facebook banner.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        ProlongationActivity activity = showResultScreen();
        ViewGroup adContainer = (ViewGroup) activity.findViewById(R.id.ad_conteiner);
        // The Facebook AdView is expected at index 1 of the ad container.
        assertTrue(adContainer.getChildAt(1) instanceof com.facebook.ads.AdView);

        View adMob = activity.findViewById(R.id.admob_banner);
        // The fallback arrives asynchronously. The loop sleeps 50 ms and idles the looper, up to
        // 100 times (about 5 s), until the AdMob view is visible.
        for (int i = 0; i < 100 && adMob.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, adMob.getVisibility());
    }

    @Test
    public void switchEnergyModeOpensEnergyModes() {
        ProlongationActivity activity = showResultScreen();
        activity.findViewById(R.id.btn_switch_energy_mode).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatteryMainActivity.class.getName(), intent.getComponent().getClassName());
        // The extra key is written here as a literal string, so it must match the key string the
        // result screen puts.
        assertEquals(2, intent.getIntExtra("EXTRA_KEY_START_NAVIGATION_ITEM", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingDialogEveryThirdVisitStoresAnswers() {
        // On visits one and two the dialog stays hidden, and the stored rating count equals the
        // visit number.
        for (int visit = 1; visit <= 2; visit++) {
            View background = showResultScreen().findViewById(R.id.dialog_background);
            assertEquals(View.GONE, background.getVisibility());
            assertEquals(visit, PrefUtil.getInt(app, "rating", "count", 0));
        }
        // The third visit shows the dialog and resets the count to 0. The default of -1 makes a
        // missing key fail the check.
        View background = showResultScreen().findViewById(R.id.dialog_background);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(0, PrefUtil.getInt(app, "rating", "count", -1));

        // Answering negatively stores 6 under the week key and hides the dialog background.
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.rate_negative_btn));
        ShadowLooper.idleMainLooper();
        assertEquals(6, PrefUtil.getInt(app, "rating", "week", -1));
        assertEquals(View.GONE, background.getVisibility());

        // Three more visits bring the dialog back, which shows that the count started over after
        // the negative answer.
        showResultScreen();
        showResultScreen();
        ProlongationActivity third = showResultScreen();
        // A positive answer stores isRated and starts a market: URI from the screen that showed
        // the dialog.
        clickText(ShadowDialog.getLatestDialog(), app.getString(R.string.rate_positive_btn));
        assertTrue(PrefUtil.getBoolean(app, "rating", "isRated", false));
        assertEquals("market", shadowOf(third).getNextStartedActivity().getData().getScheme());

        // Once rated, three further visits, which would reach the threshold again, show no dialog.
        for (int visit = 0; visit < 3; visit++) {
            assertEquals(View.GONE, showResultScreen().findViewById(R.id.dialog_background).getVisibility());
        }
    }

    /**
     * Opens the screen and answers its KillApps command with success, as KeeperService does.
     */
    private ProlongationActivity showResultScreen() {
        ProlongationActivity activity = Robolectric.buildActivity(ProlongationActivity.class).setup().get();
        // Each call consumes the KeeperService intent of its own activity, so repeated calls in
        // one test keep the started-service queue in step.
        ResultReceiver callback = nextKeeperServiceIntent().getParcelableExtra(KeeperService.EXTRA_STATUS_RECEIVER);
        callback.send(0, new Bundle());
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        return activity;
    }

    private Intent nextKeeperServiceIntent() {
        Intent intent;
        // Takes started services from the queue until one targets KeeperService, dropping the
        // others. An empty queue yields null and fails the assertion.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !KeeperService.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        return intent;
    }

    // Searches the dialog's whole decor view and fails the test unless a view with exactly that
    // text was clicked.
    private static void clickText(Dialog dialog, String text) {
        assertTrue(clickText(dialog.getWindow().getDecorView(), text));
    }

    // Depth-first search that returns what performClick returns. A matching view without a click
    // listener therefore counts as not found, and the search goes on to its siblings.
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
