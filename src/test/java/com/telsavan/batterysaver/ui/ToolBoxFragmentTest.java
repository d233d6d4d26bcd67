/*
 * Tests of the toolbox opened by the basket button, which fetches an ad feed over HTTP from a
 * local TestFeed server and shows it as two pager pages. Loading runs off the main thread, so the
 * tests poll with TestFeed.waitFor instead of idling the looper. Request counts per path on the
 * server show which impressions were reported. tearDown stops the server kept in the field.
 */
package com.telsavan.batterysaver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.droidfamilypanel.DroidFamilyPanelView;

import appia.feedserver.AppiaFeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import taltelio.ads.Ad;
import taltelio.ads.appiasdk.TestFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails first.
     */
    private AppiaFeedServer server;


    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Clicks the basket, then polls until the fragment's toolbox_container is visible. The
     * one-slot array lets the lambda hand back the view, since lambdas capture only effectively
     * final locals.
     */
    private View openToolbox(ActivityController<BatteryMainActivity> controller) throws Exception {
        controller.get().findViewById(R.id.btn_basket).performClick();
        final View[] view = new View[1];
        TestFeed.waitFor(() -> {
            view[0] = controller.get().getFragmentManager().findFragmentById(R.id.main_container).getView();
            return view[0].findViewById(R.id.toolbox_container).getVisibility() == View.VISIBLE;
        });
        return view[0];
    }

    /** The ListView of each wall page (null for an empty view), in page order. */
    private static ListView[] pages(View toolbox) {
        // The array has one slot per adapter page. A ListView with exactly one header goes to slot
        // 0, any other ListView to slot 1, and pages that are not ListViews or not yet created
        // leave null.
        ViewPager pager = (ViewPager) toolbox.findViewById(R.id.viewpager);
        ListView[] res = new ListView[pager.getAdapter().getCount()];
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ListView) {
                res[((ListView) page).getHeaderViewsCount() == 1 ? 0 : 1] = (ListView) page;
            }
        }
        return res;
    }

    private static List<String> names(ListView lv) {
        List<String> res = new ArrayList<>();
        // Starts after the header positions; every later item must be an Ad or the cast fails.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            res.add(((Ad) lv.getAdapter().getItem(i)).getName());
        }
        return res;
    }

    @Test
    public void basketShowsFeedAdsInTwoWallsWithIconsClicksAndOneImpressionEach() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // An installed package in the feed must be filtered out of the walls.
        shadowOf(app.getPackageManager()).installPackage(installed);
        server = TestFeed.serve(app, TestFeed.sampleFolder(), "feed.json");
        ActivityController<BatteryMainActivity> controller = Robolectric.buildActivity(BatteryMainActivity.class).setup();

        View toolbox = openToolbox(controller);

        // The tab strip's first child holds the tab views in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) toolbox.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Apps", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_title)).getText().toString());
        assertEquals("Games", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_title)).getText().toString());
        ListView[] pages = pages(toolbox);
        // enemy.txt's com.example.rival.cleaner and the installed app are filtered out
        assertEquals(new HashSet<>(Arrays.asList("Quick Notes", "Weather Now")), new HashSet<>(names(pages[0])));
        assertEquals(new HashSet<>(Arrays.asList("Block Puzzle", "Street Racer")), new HashSet<>(names(pages[1])));
        // Position 0 is the header: the adapter returns null there, and the first child is the
        // family panel.
        assertTrue(pages[0].getAdapter().getItem(0) == null
                && pages[0].getChildAt(0) instanceof DroidFamilyPanelView);

        ImageView icon = (ImageView) pages[0].getChildAt(1).findViewById(R.id.app_icon);
        // The icon loads asynchronously and counts as shown once it is a TransitionDrawable.
        TestFeed.waitFor(() -> icon.getDrawable() instanceof TransitionDrawable);

        Ad first = (Ad) pages[0].getAdapter().getItem(1);
        // Clicking the first ad row must open its click URL with ACTION_VIEW.
        pages[0].performItemClick(pages[0].getChildAt(1), 1, 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(first.getClickUrl(), opened.getDataString());

        // Waits until the server has received exactly one request on c5's impression path.
        TestFeed.waitFor(() -> TestFeed.count(server, "/impression/c5") == 1);
        // a resume reloads the walls, but shown ads report their impression only once
        controller.pause().resume();
        TestFeed.waitFor(() -> TestFeed.count(server, "/feed.json") == 2
                && toolbox.findViewById(R.id.toolbox_container).getVisibility() == View.VISIBLE);
        // The pause gives any repeated impression request time to arrive before the counts are
        // checked.
        Thread.sleep(300);
        for (String tag : Arrays.asList("c1", "c2", "c4", "c5")) {
            assertEquals(tag, 1, TestFeed.count(server, "/impression/" + tag));
        }
        // c3 must never send an impression.
        assertEquals(0, TestFeed.count(server, "/impression/c3"));
    }

    @Test
    public void withoutServerTheWallsComeUpEmpty() throws Exception {
        // Starting and at once stopping the server leaves the feed address unreachable.
        TestFeed.serve(app, TestFeed.sampleFolder(), "feed.json").stop();
        ActivityController<BatteryMainActivity> controller = Robolectric.buildActivity(BatteryMainActivity.class).setup();

        ListView[] pages = pages(openToolbox(controller));

        assertEquals(1, pages[0].getAdapter().getCount()); // the family panel alone
        // The second wall gets no ListView, and no error toast may appear.
        assertTrue(pages[1] == null);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.app_wall_error_toast)));
    }
}
