/*
 * Robolectric tests of the main battery screen. Each test launches BatteryMainActivity, either
 * from the launcher intent or with a start navigation item extra, then idles the paused main
 * looper so that posted work runs. It then clicks views and checks texts, visibilities, started
 * intents, toasts, dialogs and stored preferences. Battery state comes in through
 * TestApp.sendBattery and predictions through the app's battery data controller, so the tests
 * watch a live activity react to those inputs. setUp runs AsyncTask work inline, so one idle
 * delivers the draining-apps list.
 */
package com.telsavan.batterysaver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.ModeController;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ShadowAdMobBanner;
import com.telsavan.batterysaver.TestApp;
import com.telsavan.batterysaver.accessibility.AccessabilityService;
import com.telsavan.batterysaver.accessibility.AccessibilityForceStopTest;
import com.telsavan.batterysaver.prediction.BatteryInfo;
import com.telsavan.batterysaver.ui.prolongation.ProlongationActivity;
import com.telsavan.batterysaver.ui.sidebar.BurgerBubbleManager;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BatteryScreenTest {

    /**
     * The application singleton, whose package manager, battery data controller and app info
     * manager several tests read or stub.
     */
    private final App app = App.get();

    /**
     * Runs before each test, so every activity built in a test already sees the inline executor.
     */
    @Before
    public void setUp() {
        // the draining-apps task runs in place, its result is posted to the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Uses the app's own launch intent, so the screen opens as it would from the launcher. setup()
     * runs create, start and resume, and the idle that follows lets posted results (the draining
     * list, the drawer bubble check) land before any assertion.
     */
    private BatteryMainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        BatteryMainActivity activity = Robolectric.buildActivity(BatteryMainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs only what is queued for the current clock time on the paused main looper; delayed
     * messages stay pending, which is why some tests call idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the found view to TextView, so a wrong id fails with ClassCastException, or
     * NullPointerException if the id is absent.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Flow: 42% on battery in AUTO mode gives "7h 0m ", then 15% on AC shows the connector and
     * recolors the header, then a 90-minute charge prediction gives "1h 30m ". The trailing space
     * belongs to the expected formatter output.
     */
    @Test
    public void showsBatteryEstimateAndRealModeOfAuto() {
        // Plugged value 0 means on battery. The broadcast is delivered before the activity exists,
        // so its first bind already reads 42% discharging.
        TestApp.sendBattery(app, 42, 0);
        idle();
        // The mode is applied before start, so the first bind shows AUTO while energy_mode_value
        // is expected to show the extra mode's text.
        ModeController.applyMode(app, ModeController.BatteryMode.AUTO);
        BatteryMainActivity activity = start();

        assertEquals(app.getString(R.string.auto_label), text(activity, R.id.tv_energy_mode));
        assertEquals(app.getString(R.string.energy_mode_extra), text(activity, R.id.energy_mode_value));
        assertEquals(app.getString(R.string.estimate_time_title_discharging), text(activity, R.id.estimated_life_time_title));
        assertEquals("7h 0m ", text(activity, R.id.estimated_life_time));
        assertEquals(View.GONE, activity.findViewById(R.id.charging_connector).getVisibility());

        // The broadcast arrives while the activity is live. After the idle the connector must show
        // and the top view's color must equal the level-15 color from UIUtils.
        TestApp.sendBattery(app, 15, BatteryManager.BATTERY_PLUGGED_AC);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.charging_connector).getVisibility());
        assertEquals(UIUtils.getColorForBatteryLevel(activity, 15),
                ((ColorDrawable) activity.findViewById(R.id.top_view).getBackground()).getColor());

        // 90 * 60000 ms = 5,400,000 ms = 1 h 30 min. No idle follows, so the assertions expect the
        // title and time to be set during this call.
        app.getBatteryDataController().updatePrediction(new BatteryInfo.RelativeTime(90 * 60000),
                BatteryInfo.PredictionUntilWhat.UNTIL_CHARGED);
        assertEquals(app.getString(R.string.estimate_time_title_charging), text(activity, R.id.estimated_life_time_title));
        assertEquals("1h 30m ", text(activity, R.id.estimated_life_time));
    }

    /**
     * Item 1 must put BatteryFragment in main_container; the check runs straight after setup, with
     * no idle.
     */
    @Test
    public void startItemOfTheBatteryScreenShowsIt() {
        Intent intent = new Intent(app, BatteryMainActivity.class)
                .putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 1);
        BatteryMainActivity activity = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof BatteryFragment);
    }

    /**
     * Charging at 50% matters here because drawing the level view later starts an animation only
     * worth checking while plugged in.
     */
    @Test
    public void bannerLoadsAgainOnReturnAndChargingFlashStopsWhenTheScreenCloses() {
        TestApp.sendBattery(app, 50, BatteryManager.BATTERY_PLUGGED_AC);
        idle();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<BatteryMainActivity> controller = Robolectric.buildActivity(BatteryMainActivity.class, launch).setup();
        idle();
        BatteryMainActivity activity = controller.get();
        // The shadow counts banner load calls, and separately the loads made after the view was
        // destroyed.
        ShadowAdMobBanner banner = Shadow.extract(activity.findViewById(R.id.admob_banner));

        // prolong hides the banner, the new screen stops this one, back brings it to the front
        activity.findViewById(R.id.btn_prolong).performClick();
        // Advancing the clock by a second lets delayed work from the prolong click run. The
        // lifecycle calls that follow then stand in for leaving to the new screen and coming back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().restart().resume();
        idle();
        // Two loads: one from the first setup and one more on return; none may happen after
        // destroy.
        assertEquals(2, banner.loads);
        assertEquals(0, banner.loadsAfterDestroy);

        View level = activity.findViewById(R.id.battery_level_view);
        // The bitmap takes the view's laid-out size, and createBitmap rejects a zero width or
        // height, so this needs the layout done by setup. Drawing once starts the charging
        // animation.
        level.draw(new Canvas(Bitmap.createBitmap(level.getWidth(), level.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(ValueAnimator.getCurrentAnimationsCount() > 0);
        // getCurrentAnimationsCount counts running ValueAnimators on this thread, so reaching 0
        // shows destroy ended the level animation.
        controller.pause().stop().destroy();
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
    }

    /**
     * With no running processes stubbed, the consumption list is empty and its empty view shows.
     */
    @Test
    public void buttonsOpenInfoProlongationAndEnergyModes() {
        BatteryMainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.consump_list_empty_view).getVisibility());

        activity.findViewById(R.id.btn_consumption_info).performClick();
        assertEquals(app.getString(R.string.consumption_info_text), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_prolong).performClick();
        // The prolongation screen starts after a delay, so 200 ms of clock must pass before the
        // started intent exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent prolong = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProlongationActivity.class.getName(), prolong.getComponent().getClassName());
        // The expected color is the one for level 80, the level this test expects the screen to
        // hold when no battery broadcast was sent.
        assertEquals(UIUtils.getColorForBatteryLevel(activity, 80), prolong.getIntExtra("EXTRA_KEY_BATTERY_COLOR", 0));

        // btn_switch replaces the fragment in main_container; the idle lets that change happen
        // before the check.
        activity.findViewById(R.id.btn_switch).performClick();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof EnergyModesFragment);
    }

    /**
     * The package's nonLocalizedLabel is what the subtitle must contain, so a label lookup through
     * the package manager yields "Messenger".
     */
    @Test
    public void appLockerBubbleNamesTheInstalledPrivateApps() {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "org.telegram.messenger";
        messenger.applicationInfo = new ApplicationInfo();
        messenger.applicationInfo.packageName = messenger.packageName;
        messenger.applicationInfo.nonLocalizedLabel = "Messenger";
        shadowOf(app.getPackageManager()).installPackage(messenger);
        // the bubble is due once 5 days have passed since it was last offered
        PrefUtil.saveLong(app, Config.PREFERENCE_NAME, BurgerBubbleManager.PREF_KEY_TIME_BURGER_LAST_SHOWN,
                System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);

        // 6 days back is 518,400,000 ms, past the 5-day threshold of 432,000,000 ms, so the bubble
        // is due on start.
        BatteryMainActivity activity = start();
        // The bubble and subtitle update is delayed, so 100 ms of clock is advanced before the
        // drawer row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drawer row is found by its tag, not its position, so reordering the drawer items
        // does not break the lookup.
        View appLocker = activity.findViewById(R.id.navdrawer_items_list)
                .findViewWithTag(DrawerUtils.DRAWER_ITEM_VIEW_ID_FAMILY_APP_LOCKER);
        String subtitle = ((TextView) appLocker.findViewById(R.id.item_drawer_family_subtitle)).getText().toString();
        assertTrue(subtitle, subtitle.contains("Messenger"));
    }

    @Test
    public void drainingAppCloseOpensDetailsUntilCounterLimitThenAccessibilityDialog() {
        // a running process of an installed app, with this JVM's pid so /proc/<pid>/stat has CPU time
        PackageInfo drainer = new PackageInfo();
        drainer.packageName = "org.example.drainer";
        drainer.applicationInfo = new ApplicationInfo();
        drainer.applicationInfo.packageName = drainer.packageName;
        shadowOf(app.getPackageManager()).installPackage(drainer);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                drainer.packageName, (int) ProcessHandle.current().pid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        BatteryMainActivity activity = start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.consump_list);
        // One running process of one installed app gives exactly one row, and the list replaces
        // its empty view.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        // Holder 0 exists only if the RecyclerView has laid out that row, which setup and start's
        // idle provide.
        View close = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_close);

        // presses 16..19 of the counter (it starts at 15) open the app's details page
        for (int i = 0; i < 4; i++) {
            // Each press must start exactly one details intent; getNextStartedActivity consumes
            // it, so the next press is checked on its own.
            close.performClick();
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            assertEquals("package:org.example.drainer", details.getDataString());
        }
        // the 20th shows the dialog instead and restarts the count
        close.performClick();
        // No activity starts on this press; the stored count, read with default -1 so a missing
        // value differs from zero, must now be 0.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, PrefUtil.getInt(activity, "preessCount", "count", -1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must open accessibility settings and dismiss the dialog.
        dialog.findViewById(R.id.material_dialog_btn_positive).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // with only a screen reader on, the press still opens the details page and counts
        AccessibilityForceStopTest.servicesOn("com.google.android.marvin.talkback.TalkBackService");
        close.performClick();
        // A screen reader alone leaves the app info manager disabled, so the press falls back to
        // the details page and counts from 0 to 1.
        assertFalse(app.getAppInfoManager().isEnable());
        assertEquals("package:org.example.drainer", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, PrefUtil.getInt(activity, "preessCount", "count", -1));

        // with this app's service on, the press starts the force stop run and leaves the count alone
        AccessibilityForceStopTest.servicesOn(AccessabilityService.class.getName());
        close.performClick();
        // With this app's service on, the manager is enabled, the details page still opens as the
        // start of the force-stop run, and the count stays 1.
        assertTrue(app.getAppInfoManager().isEnable());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, PrefUtil.getInt(activity, "preessCount", "count", -1));
    }
}
