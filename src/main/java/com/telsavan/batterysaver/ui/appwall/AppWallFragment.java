/*
 * Builds a tabbed screen in which each AppWall from the fragment arguments becomes one ViewPager
 * page, with a SlidingTabLayout above it. onCreateView reads the wall list, an optional
 * AppWallUiConfigurator and an event category from the arguments. It builds an AppWallPagerAdapter
 * from them and only then attaches the tab strip to the pager. When a configurator is present, it
 * sets the row layout, the image given to the image loader and the tab look. When it is absent,
 * the defaults from Utils and the pager adapter apply.
 */
package com.telsavan.batterysaver.ui.appwall;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import valreria.libs.imageloader.thread.ImageLoader;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.appwall.slidingtab.SlidingTabLayout;
import com.telsavan.batterysaver.utils.Utils;

import java.util.ArrayList;

public class AppWallFragment extends Fragment {
    /**
     * These are the argument keys: the wall list is read as a parcelable ArrayList of AppWall, and
     * the configurator as a parcelable AppWallUiConfigurator.
     */
    public static final String BUNDLE_KEY_APP_WALLS = "BUNDLE_KEY_APP_WALLS";
    public static final String BUNDLE_KEY_UI_CONFIGURATOR = "BUNDLE_KEY_UI_CONFIGURATOR";
    public static final String BUNDLE_KEY_EVENT_SENDER_CATEGORY = "BUNDLE_KEY_EVENT_SENDER_CATEGORY";

    private static final String TAG = "AppWallFragment";
    public static final String FRAGMENT_TAG = "AppWallFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_app_wall, null);

        Bundle args = getArguments();

        // A missing wall list is only logged, and execution continues to the reads below.
        if (args == null || !args.containsKey(BUNDLE_KEY_APP_WALLS)) {
            Log.e(TAG, "need list of AppWalls in arguments under key BUNDLE_KEY_APP_WALLS");
        }

        ArrayList<AppWall> appWalls = args.getParcelableArrayList(BUNDLE_KEY_APP_WALLS);
        AppWallUiConfigurator uiConfigurator = null;
        if (args.containsKey(BUNDLE_KEY_UI_CONFIGURATOR)) {
            uiConfigurator = args.getParcelable(BUNDLE_KEY_UI_CONFIGURATOR);
        }

        // This is null when the key is absent, and it is passed to the pager adapter as is.
        String eventSenderCategory = args.getString(BUNDLE_KEY_EVENT_SENDER_CATEGORY);

        AppWallPagerAdapter appWallPagerAdapter = initAppWallPagerAdapter(uiConfigurator, appWalls, eventSenderCategory);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(appWallPagerAdapter);

        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

        // Customisation runs before setViewPager, so the custom tab view and colorizer are already
        // set when the pager is attached.
        if (uiConfigurator != null) {
            configSlidingTabLayout(uiConfigurator, slidingTabLayout);
        }

        slidingTabLayout.setViewPager(viewPager);

        return view;
    }

    private void configSlidingTabLayout(final AppWallUiConfigurator uiConfigurator, SlidingTabLayout slidingTabLayout) {

        // Both ids default to -1 in the Builder; a custom tab view is used only when both were
        // set, and otherwise the layout keeps its own tab view.
        if (uiConfigurator.slidingTabItemLayoutId != -1 && uiConfigurator.slidingTabItemTextViewId != -1) {
            slidingTabLayout.setCustomTabView(uiConfigurator.slidingTabItemLayoutId, uiConfigurator.slidingTabItemTextViewId);
        }

        final int startColor = uiConfigurator.slidingTabColor;
        // Every tab position gets the same indicator color, read from the configurator once.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return startColor;
            }
        });
        slidingTabLayout.setDistributeEvenly(true);
    }

    private AppWallPagerAdapter initAppWallPagerAdapter(AppWallUiConfigurator uiConfigurator,
                                                        ArrayList<AppWall> appWalls, String eventSenderCategory) {
        AppWallPagerAdapter appWallPagerAdapter;
        if (uiConfigurator != null) {
            // The same configured resource is passed for both image arguments of the loader.
            ImageLoader imageLoader = Utils.initImageLoader(getActivity(), uiConfigurator.iconPreLoadImageRes, uiConfigurator.iconPreLoadImageRes);

            // The Builder defaults this to a layout resource, so -1 appears only when a caller
            // sets it explicitly; in that case the pager's own default row layout is used.
            if (uiConfigurator.listItemLayoutId != -1) {
                appWallPagerAdapter = new AppWallPagerAdapter(appWalls, imageLoader, eventSenderCategory, uiConfigurator.listItemLayoutId);
            } else {
                appWallPagerAdapter = new AppWallPagerAdapter(appWalls, imageLoader, eventSenderCategory);
            }

        } else {
            // Without a configurator, both the image loader and the row layout fall back to their
            // defaults.
            appWallPagerAdapter = new AppWallPagerAdapter(appWalls, Utils.initImageLoader(getActivity()), eventSenderCategory);
        }

        return appWallPagerAdapter;
    }
}
