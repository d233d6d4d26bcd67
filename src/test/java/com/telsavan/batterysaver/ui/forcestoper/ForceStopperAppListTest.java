/*
 * Tests the force stopper app list that BatteryMainActivity shows at navigation item 12. setUp
 * installs ALPHA, GAMMA and the settings package, and makes BETA only a running process. It also
 * marks the force stopper as activated and reports the accessibility service as on. open() saves a
 * stop list, builds the activity and finds the ListView. section, positionOf and row then read the
 * list, and stoppedApps follows the chain of app details pages a stop run opens. Each test uses
 * the shared controller and list fields, so open() must run before any helper.
 */
package com.telsavan.batterysaver.ui.forcestoper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.TestProcesses;
import com.telsavan.batterysaver.accessibility.AccessabilityService;
import com.telsavan.batterysaver.accessibility.AccessibilityForceStopTest;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = TestProcesses.ShadowMemoryActivityManager.class)
public class ForceStopperAppListTest {

    private static final String ALPHA = "org.example.alpha";
    private static final String BETA = "org.example.beta";
    private static final String GAMMA = "org.example.gamma";

    /**
     * Shared application instance, used for package installs, preferences and the app-info chain.
     */
    private final App app = App.get();
    private ActivityController<BatteryMainActivity> controller;
    private ListView list;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so the list is filled during setup and
        // idle rather than on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String name : new String[]{ALPHA, GAMMA, "com.android.settings"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // nonLocalizedLabel gives each fake package a label without needing resources.
            info.applicationInfo.nonLocalizedLabel = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // BETA is never installed, only run as a process; the first test expects it in the
        // stop-list section and not among the other apps.
        TestProcesses.run(app, BETA);
        // With this flag set, navigation item 12 shows the app list rather than the guide that
        // ForceStopperGuideTest walks through.
        PrefUtil.saveBoolean(app, Config.PREFERENCE_NAME, "FORCE_STOPPER_ACTIVATED", true);
        AccessibilityForceStopTest.servicesOn(AccessabilityService.class.getName());
    }

    private void open(String... stopList) {
        // The stop list must be saved before the activity is built, because the screen loads it on
        // setup; the same keys are read back after pause at 360.
        PrefUtil.saveArray(app, "STOP_LIST", Arrays.asList(stopList), "stopList");
        Intent intent = new Intent(app, BatteryMainActivity.class)
                .putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, 12);
        controller = Robolectric.buildActivity(BatteryMainActivity.class, intent).setup();
        // One second of looper time lets the work posted during setup finish before the ListView
        // is looked up.
        idle();
        list = (ListView) controller.get().findViewById(R.id.app_list_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Collects package names from position from up to the first row that is not an app, such as a
     * section header string, or the list's end; with headers at 0 and 2 and BETA at 1, section(1)
     * returns [BETA].
     */
    private List<String> section(int from) {
        List<String> packages = new ArrayList<>();
        for (int i = from; i < list.getCount() && list.getItemAtPosition(i) instanceof ApplicationListItem; i++) {
            packages.add(((ApplicationListItem) list.getItemAtPosition(i)).getApplicationInfo().packageName);
        }
        return packages;
    }

    /**
     * Returns -1 when no app row holds the package.
     */
    private int positionOf(String packageName) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ApplicationListItem
                    && ((ApplicationListItem) item).getApplicationInfo().packageName.equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

    private View row(int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position; an off-screen row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void clickInRow(int position, int viewId) {
        row(position).findViewById(viewId).performClick();
        idle();
    }

    /**
     * The apps of a force stop run (accessibility is on): their details pages open one by one.
     */
    private List<String> stoppedApps() {
        List<String> stopped = new ArrayList<>();
        do {
            // The data of each started intent is a package: URI whose scheme-specific part is the
            // package name; each startNextAppInfo() call that returns true has opened the next
            // page, which the following pass reads.
            stopped.add(shadowOf(controller.get()).getNextStartedActivity().getData().getSchemeSpecificPart());
        } while (app.getAppInfoManager().startNextAppInfo());
        return stopped;
    }

    @Test
    public void sectionsSplitSavedStopListFromOtherNonSystemAppsAndMarkRunning() {
        // The uninstalled package is on the saved list but neither installed nor running, and the
        // expected stop section holds only BETA, so such entries are left out.
        open(BETA, "org.example.uninstalled");

        assertEquals(app.getString(R.string.stop_list), list.getItemAtPosition(0));
        assertEquals(Arrays.asList(BETA), section(1));
        assertEquals(app.getString(R.string.not_stop_list), list.getItemAtPosition(2));
        // the app itself and com.android.settings are in assets/systemapps.txt
        assertEquals(new HashSet<>(Arrays.asList(ALPHA, GAMMA)), new HashSet<>(section(3)));
        // Row 1 is BETA, the running process, so its running label shows; row 3 is an installed
        // app that was never run.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_running).getVisibility());
        assertEquals(View.GONE, row(3).findViewById(R.id.tv_running).getVisibility());
        // The stop button is shown while the stop list has entries; at 341, with an empty list, it
        // is GONE.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fab_stop).getVisibility());
    }

    @Test
    public void stopIconAddsSwipeRemovesAndPauseStoresTheList() {
        open();
        assertEquals(View.GONE, controller.get().findViewById(R.id.fab_stop).getVisibility());
        // positionOf is looked up again before each click, because adding an app moves its row
        // into the top section and shifts the rows below.
        clickInRow(positionOf(ALPHA), R.id.iv_stop);
        assertEquals(Arrays.asList(ALPHA), section(1));
        clickInRow(positionOf(GAMMA), R.id.iv_stop);
        assertEquals(Arrays.asList(ALPHA, GAMMA), section(1));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fab_stop).getVisibility());

        // a swipe to the right past a third of the row takes ALPHA off the list
        View row = row(1);
        // The gesture stays on the row's vertical centre, so the list does not scroll; it runs
        // from x = 4 to half the width, so on a 480 px row it covers 236 px, past the third (160
        // px).
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(Arrays.asList(GAMMA), section(1));

        // Pausing must write the current stop list back to preferences under the same keys open()
        // used.
        controller.pause();
        assertEquals(Arrays.asList(GAMMA), PrefUtil.loadArray(app, "STOP_LIST", "stopList"));
    }

    @Test
    public void contextMenuStopsOnlyRowsStillCheckedAndRemoves() {
        open(ALPHA, BETA, GAMMA);
        // checking by the icon opens the contextual menu; BETA is checked and unchecked again
        clickInRow(1, R.id.app_icon);
        clickInRow(2, R.id.app_icon);
        clickInRow(2, R.id.app_icon);
        // ListView keeps its action mode in a private field, so it is read by reflection to reach
        // the menu.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.stop, 0);
        assertEquals(Arrays.asList(ALPHA), stoppedApps());

        // After the stop run the list is idled, then GAMMA at row 3 is checked and removed; it
        // must reappear below the second header at position 4 while ALPHA and BETA stay in the
        // stop section.
        idle();
        clickInRow(3, R.id.app_icon);
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.remove, 0);
        idle();
        assertEquals(Arrays.asList(ALPHA, BETA), section(1));
        assertEquals(GAMMA, ((ApplicationListItem) list.getItemAtPosition(4)).getApplicationInfo().packageName);
    }

    @Test
    public void stopButtonStopsTheWholeListAndStopIconOneApp() {
        open(GAMMA, ALPHA);
        // The stop button must stop the whole list in its saved order, GAMMA before ALPHA.
        controller.get().findViewById(R.id.fab_stop).performClick();
        assertEquals(Arrays.asList(GAMMA, ALPHA), stoppedApps());

        // Row 2 holds ALPHA, so its stop icon must start a run for ALPHA alone.
        clickInRow(2, R.id.iv_stop);
        assertEquals(Arrays.asList(ALPHA), stoppedApps());
    }

    @Test
    public void leavingBeforeTheListIsBuiltClosesQuietly() {
        List<Runnable> waiting = new ArrayList<>();
        // Tasks are kept rather than run, so the list cannot be built before the screen is
        // destroyed.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        open();
        // the list's loading task only runs once the screen is gone
        controller.pause().stop().destroy();
        // An index loop re-reads size() on each pass, so tasks added while earlier ones run are
        // run too; a for-each would throw ConcurrentModificationException. The test passes as long
        // as nothing throws.
        for (int i = 0; i < waiting.size(); i++) {
            waiting.get(i).run();
        }
        idle();
    }
}
