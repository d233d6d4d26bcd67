/*
 * Supplies ViewPager pages, one per AppWall; each page is either a ListView of that wall's ads,
 * filled by AppWallAdsListAdapter, or an empty-state layout. The first page always carries a
 * non-selectable header panel of three related apps, and each opens its store page when tapped.
 * instantiateItem adds the page view to the container and returns that same view as the page key.
 * That is why isViewFromObject compares by identity and destroyItem removes the key itself.
 * Tapping an ad row opens its click URL through Utils, and page titles come from each AppWall.
 */
package com.telsavan.batterysaver.ui.appwall;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import valreria.libs.imageloader.thread.ImageLoader;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.droidfamilypanel.DroidFamilyItem;
import com.telsavan.batterysaver.ui.droidfamilypanel.DroidFamilyPanelView;
import com.telsavan.batterysaver.utils.Utils;

import taltelio.ads.Ad;

import java.util.ArrayList;
import java.util.List;

public class AppWallPagerAdapter extends PagerAdapter {

    private ArrayList<AppWall> appWalls;
    private ImageLoader imageLoader;
    private String eventSenderCategory;
    /**
     * This is the layout resource for each ad row, handed to every page's list adapter.
     */
    private int listItemResID;

    public AppWallPagerAdapter(ArrayList<AppWall> appWalls, ImageLoader imageLoader, String eventSenderCategory, int listItemResID) {
        this.appWalls = appWalls;
        this.imageLoader = imageLoader;
        this.eventSenderCategory = eventSenderCategory;
        this.listItemResID = listItemResID;
    }

    public AppWallPagerAdapter(ArrayList<AppWall> appWalls, ImageLoader imageLoader, String eventSenderCategory) {
        // Uses the application-style row layout when the caller gives none.
        this(appWalls, imageLoader, eventSenderCategory, R.layout.item_app_wall_list_allpication);
    }

    @Override
    public int getCount() {
        return appWalls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final Context context = container.getContext();

        final AppWall appWall = appWalls.get(position);
        // Page 0 is the only page that gets the family header.
        boolean isListWithFamilyBlock = position == 0;

        final List<Ad> ads = appWall.getAds();

        View res;

        // An empty wall gets the empty layout except on page 0, which still builds a list so the
        // header stays visible even with no ads.
        if (ads.size() <= 0 && !isListWithFamilyBlock) {
            res = getEmptyView(context);
        } else {
            ListView lv = new ListView(context);

            if (isListWithFamilyBlock) {
                // Passing false for isSelectable keeps the header from acting as a clickable item,
                // but it still takes list position 0.
                lv.addHeaderView(setUpFamilyPanel(context), null, false);
            }
            lv.setAdapter(new AppWallAdsListAdapter(context, listItemResID, ads, imageLoader));
            lv.setDivider(null);
            lv.setVerticalScrollBarEnabled(false);
            final boolean hasFamilyBlock = isListWithFamilyBlock;
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView counts the header as position 0, so on page 0 the first ad arrives
                    // as position 1 and maps to ads index 0; other pages use the position
                    // unchanged.
                    position = hasFamilyBlock ? position - 1 : position;
                    Utils.openUrl(ads.get(position).getClickUrl(), context);
                }
            });

            res = lv;
        }


        // The pager needs the page added to the container here, and destroyItem later removes it.
        container.addView(res);

        return res;
    }

    /**
     * Builds the header with three fixed entries in this order: this app, the app locker and the
     * booster. Each entry shows a title and a launcher icon and passes its package name to
     * setInstalledIcon. On click, it calls Utils.goToPlayStoreWithBatterySaverCompain with that
     * same package name.
     */
    private DroidFamilyPanelView setUpFamilyPanel(final Context context) {
        DroidFamilyPanelView droidFamilyPanel = new DroidFamilyPanelView(context);

        DroidFamilyItem item = new DroidFamilyItem(context);
        item.setTitle(context.getString(R.string.family_panel_app_name_battery_saver));
        item.setAppIcon(R.drawable.ic_launcher);
        item.setInstalledIcon(context.getPackageName(), context);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToPlayStoreWithBatterySaverCompain(context, context.getPackageName());
            }
        });

        droidFamilyPanel.addItem(item);

        item = new DroidFamilyItem(context);
        item.setTitle(context.getString(R.string.family_panel_app_name_app_locker));
        item.setAppIcon(R.drawable.ic_launcher_applocker);
        item.setInstalledIcon(Config.APP_LOCKER_PACKAGE_NAME, context);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToPlayStoreWithBatterySaverCompain(context, Config.APP_LOCKER_PACKAGE_NAME);
            }
        });

        droidFamilyPanel.addItem(item);

        item = new DroidFamilyItem(context);
        item.setTitle(context.getString(R.string.family_panel_app_name_booster));
        item.setAppIcon(R.drawable.ic_launcher_droidbooster);
        item.setInstalledIcon(Config.DROID_BOOSTER_PACKAGE_NAME, context);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goToPlayStoreWithBatterySaverCompain(context, Config.DROID_BOOSTER_PACKAGE_NAME);
            }
        });

        droidFamilyPanel.addItem(item);
        return droidFamilyPanel;
    }

    private View getEmptyView(Context context) {
        // The view is inflated without a parent because instantiateItem adds it to the container
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.app_wall_empty_view, null);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned from instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return appWalls.get(position).getTitle();
    }
}
