/*
 * Builds an AppWallFragment the way it is restored after process death and checks what it shows.
 * The test serves a sample feed from a local server and fetches the ads through AppiaAPI. It wraps
 * them in one "All" wall and puts the walls and a tab-layout configurator into a Bundle. The
 * Bundle is passed through a Parcel, and the fragment is attached to a bare Activity. The test
 * then waits for the pager page and checks the tab title and list content. The server field
 * connects the test to tearDown, which stops it.
 */
package com.telsavan.batterysaver.ui.appwall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavan.batterysaver.R;

import appia.feedserver.AppiaFeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taltelio.ads.Ad;
import taltelio.ads.AdConfig;
import taltelio.ads.AdsManager;
import taltelio.ads.appiasdk.AppiaAPI;
import taltelio.ads.appiasdk.TestFeed;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppWallFragmentTest {
    /**
     * Started inside the test and stopped by tearDown after each test.
     */
    private AppiaFeedServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsParceledWallsWithConfiguredTabs() throws Exception {
        server = TestFeed.serve(RuntimeEnvironment.getApplication(), TestFeed.sampleFolder(), "feed.json");
        AppiaAPI api = new AdsManager(RuntimeEnvironment.getApplication(), new AdConfig(30), "1").getAppiaAPI();
        // execute() is called before getAds() reads the ads that fill the single "All" wall.
        api.execute();
        ArrayList<AppWall> walls = new ArrayList<>();
        walls.add(new AppWall("All", api.getAds()));
        Bundle args = new Bundle();
        args.putParcelableArrayList(AppWallFragment.BUNDLE_KEY_APP_WALLS, walls);
        args.putParcelable(AppWallFragment.BUNDLE_KEY_UI_CONFIGURATOR, new AppWallUiConfigurator.Builder()
                .setSlidingTabItemLayoutId(R.layout.item_sliding_tab_application)
                .setSlidingTabItemTextViewId(R.id.tab_title).build());
        // as the arguments come back after the process was gone
        Parcel parcel = Parcel.obtain();
        // Writing leaves the data position at the end, so it is reset to 0 before readBundle, or
        // the read would start past the data.
        parcel.writeBundle(args);
        parcel.setDataPosition(0);
        AppWallFragment fragment = new AppWallFragment();
        // The test class loader is passed so the AppWall and configurator parcelables inside the
        // Bundle can be recreated.
        fragment.setArguments(parcel.readBundle(getClass().getClassLoader()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // commitNow attaches the fragment synchronously, so getView() is already non-null on the
        // next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Polls until the pager has built its one page, since the wall list holds a single
        // AppWall.
        TestFeed.waitFor(() -> ((ViewPager) fragment.getView().findViewById(R.id.viewpager)).getChildCount() == 1);

        // The sliding-tab view's first child is the strip holding one tab view per wall.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("All", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_title)).getText().toString());
        ListView list = (ListView) ((ViewPager) fragment.getView().findViewById(R.id.viewpager)).getChildAt(0);
        assertEquals(1 + 6, list.getAdapter().getCount());
        // Index 6 is the last of the seven adapter entries and must be the feed's "Already
        // Installed" ad, with its icon URL resolved against the local server's address.
        Ad last = (Ad) list.getAdapter().getItem(6);
        assertEquals("Already Installed", last.getName());
        assertEquals(server.getUrl("icons/racer.png"), last.getIconUrl());
    }
}
