/*
 * Decides when the drawer's burger icon and the app-locker family row get a highlight bubble,
 * limited to one showing every five days by a timestamp stored through PrefUtil. The constructor
 * loads that timestamp. updateDrawerItemsData then resets the icon to inactive and does one of two
 * things: on the first run it records the current time, and once enough days have passed it turns
 * on the active burger, rewrites the app-locker subtitle and stores a new time. The item list is
 * shared with the caller, so changes land in views those items already built.
 */
package com.telsavan.batterysaver.ui.sidebar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.killapps.ListedAppsProvider;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.UIUtils;
import com.telsavan.batterysaver.utils.Utils;

import java.util.ArrayList;
import java.util.Set;

public class BurgerBubbleManager {
    public static final String ACTION_SHOW_BUBBLE = "ACTION_SHOW_BUBBLE";
    public static final String PREF_KEY_TIME_BURGER_LAST_SHOWN = "PREF_KEY_TIME_BURGER_LAST_SHOWN";
    public static final String TAG = BurgerBubbleManager.class.getSimpleName();

    /**
     * Minimum gap in days, as counted by Utils.daysDiffBetween, between the stored time and now
     * before the bubble can return.
     */
    private static final int DAYS_DIFF_BETWEEN_BUBBLE = 5;
    /**
     * Reflects only the last icon change; it keeps its old value when the activity has no support
     * action bar.
     */
    private boolean isBubbleShown = false;

    private AppCompatActivity appCompatActivity;
    private ActionBar supportActionBar;
    private ArrayList<DrawerItem> drawerItems;

    private long lastTimeShown;

    public BurgerBubbleManager(AppCompatActivity appCompatActivity, ArrayList<DrawerItem> drawerItems) {
        this.appCompatActivity = appCompatActivity;
        this.drawerItems = drawerItems;
        this.supportActionBar = appCompatActivity.getSupportActionBar();

        // -1 means no time has been stored yet. Later saves update the preference and this field.
        lastTimeShown = PrefUtil.getLong(appCompatActivity, Config.PREFERENCE_NAME, PREF_KEY_TIME_BURGER_LAST_SHOWN, -1);
    }

    public void updateDrawerItemsData() {
        // Every call starts from the inactive icon, so the active burger appears only when this
        // call finds the condition met again.
        setDefaultDrawerResource();
        // On the first run only the time is recorded and no bubble is shown, so a fresh install
        // waits the full five days.
        if (lastTimeShown == -1) {
            lastTimeShown = System.currentTimeMillis();
            PrefUtil.saveLong(appCompatActivity, Config.PREFERENCE_NAME, PREF_KEY_TIME_BURGER_LAST_SHOWN, lastTimeShown);
        } else {
            // Example: a time stored 5 days ago gives 5 >= 5 and the check proceeds, while 4 days
            // ago does nothing.
            if (Utils.daysDiffBetween(lastTimeShown, System.currentTimeMillis()) >= DAYS_DIFF_BETWEEN_BUBBLE) {
                for (DrawerItem drawerItem : drawerItems) {
                    if (drawerItem.getItemId() == DrawerUtils.DRAWER_ITEM_VIEW_ID_FAMILY_APP_LOCKER) {
                        // The cast relies on the row with this id being a DrawerFamilyItem, as
                        // fillFamilyList creates it.
                        DrawerFamilyItem appLockerItem = (DrawerFamilyItem) drawerItem;
                        // When the app locker is installed, the timestamp is not refreshed, so
                        // this check repeats on every later call.
                        if (!appLockerItem.isItemInstalled()) {
                            showBurgerBubble();

                            Set<String> appLockerRecommendedApps = ListedAppsProvider.getInstalledApplokerRecommendedApps(appCompatActivity);
                            StringBuilder subtitleApps = new StringBuilder();

                            // Names are joined with ", " in the set's iteration order, so {A, B}
                            // gives "A, B". A null or empty set falls back to the default text.
                            if (appLockerRecommendedApps != null && appLockerRecommendedApps.size() > 0) {
                                String prefix = "";
                                for (String appLockerRecommendedApp : appLockerRecommendedApps) {
                                    subtitleApps.append(prefix);
                                    prefix = ", ";
                                    subtitleApps.append(appLockerRecommendedApp);
                                }
                            } else {
                                subtitleApps.append(appCompatActivity.getString(R.string.item_drawer_family_applocker_active_subtitle_def));
                            }


                            String subtitle1 = appCompatActivity.getString(R.string.item_drawer_family_applocker_active_subtitle_1);
                            String subtitle2 = appCompatActivity.getString(R.string.item_drawer_family_applocker_active_subtitle_2);

                            // Without this flag, updateViewData would keep rendering the default
                            // subtitle and ignore the one set next.
                            appLockerItem.setUseDefaultSubtitle(false);
                            // The two resource strings become part of the format pattern, so a
                            // bare % in them would be read as a specifier. The <b> tags are
                            // rendered by Html.fromHtml in DrawerFamilyItem.
                            appLockerItem.setSubTitle(String.format(subtitle1 + "<b>%1$s</b>" + subtitle2, subtitleApps.toString()));
                            appLockerItem.setNeedBubble(true);
                            // DrawerFamilyItem.updateViewData uses its view without a null check,
                            // so the row's getView must have run before this.
                            appLockerItem.updateViewData();

                            // The timestamp moves forward only when a bubble was actually shown.
                            lastTimeShown = System.currentTimeMillis();
                            PrefUtil.saveLong(appCompatActivity, Config.PREFERENCE_NAME, PREF_KEY_TIME_BURGER_LAST_SHOWN, lastTimeShown);
                        }
                    }
                }
            }
        }
    }

    public void showBurgerBubble() {
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(UIUtils.getDrawableIdForAttr(appCompatActivity, R.attr.navdrawer_burger_ic_active));
            isBubbleShown = true;
        }
    }

    /**
     * Only rows flagged for a bubble are reset; for a family row this also restores the default
     * subtitle.
     */
    public void resetItemsToDefState() {
        for (DrawerItem drawerItem : drawerItems) {
            if (drawerItem.isNeedBubble()) {
                drawerItem.resetToDefState();
            }
        }
    }

    /**
     * Same effect as setDefaultDrawerResource, exposed for callers outside this class.
     */
    public void hideBurgerBubble() {
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(UIUtils.getDrawableIdForAttr(appCompatActivity, R.attr.navdrawer_burger_ic_inactive));
            isBubbleShown = false;
        }
    }

    private void setDefaultDrawerResource() {
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(UIUtils.getDrawableIdForAttr(appCompatActivity, R.attr.navdrawer_burger_ic_inactive));
            isBubbleShown = false;
        }
    }

    public boolean isBubbleShown() {
        return isBubbleShown;
    }
}
