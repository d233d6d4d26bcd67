/*
 * Shows ad app walls in a tabbed ViewPager. On every resume it shows a progress view and asks
 * AdsLoaderOnDemand for walls. The callback moves to the UI thread and, if the fragment has not
 * stopped, either shows the pager and reports impressions, or, for an empty list, toasts an error
 * and sends the host activity to the battery item. onStart and onStop keep the stopped flag that
 * gates these UI updates.
 */
package com.telsavan.batterysaver.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import valreria.libs.imageloader.thread.ImageLoader;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.ui.appwall.AppWall;
import com.telsavan.batterysaver.ui.appwall.AppWallPagerAdapter;
import com.telsavan.batterysaver.ui.appwall.slidingtab.SlidingTabLayout;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.utils.AdsLoaderOnDemand;
import com.telsavan.batterysaver.utils.UIUtils;
import com.telsavan.batterysaver.utils.Utils;

import taltelio.ads.Ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToolBoxFragment extends Fragment {

    private static final String TAG = "ToolBoxFragment";

    private ImageLoader imageLoader;

    /**
     * Written by onStart and onStop and read on the UI thread in the load callback, so results
     * arriving after onStop are dropped.
     */
    private boolean isFragmentStopped = false;

    /**
     * Static, so every instance of this fragment shares the same three worker threads for
     * impression reporting.
     */
    private static ExecutorService exec = Executors.newFixedThreadPool(3);

    /**
     * Holds each ad tag already reported for this fragment instance. It outlives individual loads,
     * so reloading on each resume does not report the same tag again; it is synchronized because
     * pool threads add to it.
     */
    private Set<String> sendedImpression = Collections.synchronizedSet(new HashSet<String>());

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        imageLoader = Utils.initImageLoader(getActivity(), R.drawable.ic_def_app_wall_app, R.drawable.ic_def_app_wall_app);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The walls are reloaded on every resume, not only on first creation.
        startAppWall();
    }

    public void onStart() {
        super.onStart();
        isFragmentStopped = false;
    }

    public void onStop() {
        super.onStop();
        isFragmentStopped = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_toolbox, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventSender.getInstance().sendScreen("Toolbox");
    }

    private void showAppWalls(final ArrayList<AppWall> appWalls) {
        // The adapter receives the copied list built in the load callback, along with the loader
        // created in onCreate.
        AppWallPagerAdapter pagerAdapter = new AppWallPagerAdapter(appWalls, imageLoader, null);

        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        final SlidingTabLayout slidingTabLayout = (SlidingTabLayout) getView().findViewById(R.id.sliding_tabs);
        // Tabs use a custom item layout, share the width evenly, and are styled before the pager
        // is attached.
        configSlidingTabLayout(slidingTabLayout);
        slidingTabLayout.setViewPager(viewPager);
    }

    private void configSlidingTabLayout(final SlidingTabLayout slidingTabLayout) {
        slidingTabLayout.setCustomTabView(R.layout.item_sliding_tab_application, R.id.tab_title);
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every position gets the same theme color, resolved from the attribute on each
                // call.
                return UIUtils.getColorForAttr(getActivity(), R.attr.sliding_tab_selected_color);
            }
        });
        slidingTabLayout.setDistributeEvenly(true);
    }

    private void startAppWall() {
        // Relies on getView being non-null, which holds because onResume runs after onCreateView
        // has returned the layout.
        getView().findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.toolbox_container).setVisibility(View.GONE);

        AdsLoaderOnDemand.loadAds(getActivity(), new AdsLoaderOnDemand.OnAdsLoadedListener() {
            @Override
            public void onAdsLoaded(final List<AppWall> appWalls) {
                final Activity a = getActivity();
                // A null activity means the fragment was detached before the ads arrived, so the
                // result is ignored.
                if (a != null) {
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFragmentStopped()) {
                                // With at least one wall, the progress view is swapped for the
                                // container. With none, the host is cast to BatteryMainActivity
                                // and navigates away.
                                if (appWalls.size() > 0) {
                                    getView().findViewById(android.R.id.progress).setVisibility(View.GONE);
                                    getView().findViewById(R.id.toolbox_container).setVisibility(View.VISIBLE);
                                    showAppWalls(new ArrayList(appWalls));
                                    sendImpression(appWalls);
                                } else {
                                    Toast.makeText(a, getString(R.string.app_wall_error_toast), Toast.LENGTH_SHORT).show();
                                    ((BatteryMainActivity) a).navigateTo(DrawerUtils.DRAWER_ITEM_VIEW_ID_BATTERY);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private boolean isFragmentStopped() {
        return isFragmentStopped;
    }

    /**
     * Hands the work to the shared pool and returns at once. For walls A with tags t1 and t2, and
     * B with t2, only t1 and t2 are reported, each once.
     */
    public void sendImpression(final List<AppWall> appWalls) {
        exec.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. Each ad is reported only when the synchronized set takes its
                // tag, so a tag repeated within one load or across threads is reported only once.
                for (AppWall appWall : appWalls) {
                    List<Ad> adList = appWall.getAds();
                    for (Ad ad : adList) {
                        if (sendedImpression.add(ad.getTag())) {
                            ad.notifyImpression();
                            Log.d(TAG, "notifyImpression = " + ad.getTag());
                        }
                    }
                }
            }
        });
    }
}
