/*
 * Builds the drawer's rows: a fixed list of navigation entries, single entries for pro, ad removal
 * and activation help, and a list of family app entries whose install state is checked at build
 * time. Each row gets the caller's click listener and an id from the constants here, and that id
 * becomes its view tag, so one listener can serve every row. Most icons come from theme attributes
 * through UIUtils; the pro and activation help rows use a fixed drawable.
 */
package com.telsavan.batterysaver.ui.sidebar;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.utils.UIUtils;
import com.telsavan.batterysaver.utils.Utils;

import java.util.ArrayList;

public class DrawerUtils {
    public static final int DRAWER_ITEM_VIEW_ID_BATTERY = 1;
    public static final int DRAWER_ITEM_VIEW_ID_ENERGY_MODE = 2;
    public static final int DRAWER_ITEM_VIEW_ID_TOOLBOX = 3;
    public static final int DRAWER_ITEM_VIEW_ID_SETTINGS = 5;
    public static final int DRAWER_ITEM_VIEW_ID_SEND_FEEDBACK = 6;

    /**
     * Ids must stay unique, because BurgerBubbleManager finds the app-locker row by comparing
     * getItemId with this value.
     */
    public static final int DRAWER_ITEM_VIEW_ID_FAMILY_APP_LOCKER = 7;
    public static final int DRAWER_ITEM_VIEW_ID_FAMILY_DROID_BOOSTER = 8;

    public static final int DRAWER_ITEM_VIEW_ID_PRO = 9;
    public static final int DRAWER_ITEM_VIEW_ID_REMOVEADS = 10;
    public static final int DRAWER_ITEM_VIEW_ID_ACTIVATION_HELP = 11;
    public static final int DRAWER_ITEM_VIEW_ID_FORCE_STOPPER = 12;

    /**
     * Rows appear in add order: battery, energy mode, force stopper, toolbox, settings, feedback.
     * Force stopper is third even though its id is 12, so ids do not set the order. Every row
     * starts without a bubble.
     */
    public static ArrayList<DrawerItem> fillNavigationList(Context context, View.OnClickListener drawerItemClickListener) {
        ArrayList<DrawerItem> res = new ArrayList<>();

        res.add(new DrawerNavigationItem(
                context,
                UIUtils.getDrawableIdForAttr(context, R.attr.drawer_ic_battery),
                context.getString(R.string.item_drawer_title_battery),
                false,
                DRAWER_ITEM_VIEW_ID_BATTERY
        ).addOnItemClickListener(drawerItemClickListener));


        res.add(new DrawerNavigationItem(
                context,
                UIUtils.getDrawableIdForAttr(context, R.attr.drawer_ic_energy_mode),
                context.getString(R.string.item_drawer_title_energy_mode),
                false,
                DRAWER_ITEM_VIEW_ID_ENERGY_MODE
        ).addOnItemClickListener(drawerItemClickListener));

        res.add(new DrawerNavigationItem(
                context,
                UIUtils.getDrawableIdForAttr(context, R.attr.drawer_ic_force_stopper),
                context.getString(R.string.item_drawer_title_force_stopper),
                false,
                DRAWER_ITEM_VIEW_ID_FORCE_STOPPER
        ).addOnItemClickListener(drawerItemClickListener));

        res.add(new DrawerNavigationItem(
                context,
                UIUtils.getDrawableIdForAttr(context, R.attr.drawer_ic_toolbox),
                context.getString(R.string.item_drawer_title_toolbox),
                false,
                DRAWER_ITEM_VIEW_ID_TOOLBOX
        ).addOnItemClickListener(drawerItemClickListener));



        res.add(new DrawerNavigationItem(
                context,
                UIUtils.getDrawableIdForAttr(context, R.attr.drawer_ic_settings),
                context.getString(R.string.item_drawer_title_settings),
                false,
                DRAWER_ITEM_VIEW_ID_SETTINGS
        ).addOnItemClickListener(drawerItemClickListener));

        res.add(new DrawerNavigationItem(
                context,
                UIUtils.getDrawableIdForAttr(context, R.attr.drawer_ic_feedback),
                context.getString(R.string.item_drawer_title_feedback),
                false,
                DRAWER_ITEM_VIEW_ID_SEND_FEEDBACK
        ).addOnItemClickListener(drawerItemClickListener));

        return res;
    }

    /**
     * This row reuses the settings icon attribute with its own title and id.
     */
    public static DrawerItem getRemoveAdsItem(Context context, View.OnClickListener drawerItemClickListener) {
        return new DrawerNavigationItem(
                context,
                UIUtils.getDrawableIdForAttr(context, R.attr.drawer_ic_settings),
                context.getString(R.string.turn_off_ad),
                false,
                DRAWER_ITEM_VIEW_ID_REMOVEADS
        ).addOnItemClickListener(drawerItemClickListener);
    }

    public static DrawerItem getProItem(Context context, View.OnClickListener drawerItemClickListener) {
        String resString = context.getString(R.string.droid_batterysaver_pro);
        SpannableStringBuilder sb = new SpannableStringBuilder(resString);

        ForegroundColorSpan fcs = new ForegroundColorSpan(
                context.getResources().getColor(R.color.bg_red_prolong_color_dark));
        // Colors the last three characters. For a 20-character string the span covers indices 17
        // to 20. A string shorter than three characters gives a negative start, and setSpan
        // rejects it. With INCLUSIVE_INCLUSIVE, text inserted at either edge also takes the color.
        sb.setSpan(fcs, resString.length() - 3, resString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return new DrawerNavigationItem(
                context,
                R.drawable.ic_sb_pro,
                sb,
                false,
                DRAWER_ITEM_VIEW_ID_PRO
        ).addOnItemClickListener(drawerItemClickListener);
    }

    public static DrawerItem getActivationHelpItem(Context context, View.OnClickListener onClickListener) {
        // The listener is chained before getView below, because getView applies it only at first
        // inflation.
        DrawerItem res = new DrawerNavigationItem(
                context,
                R.drawable.ic_sb_pro,
                context.getString(R.string.navigation_item_title_activation_help),
                false,
                DRAWER_ITEM_VIEW_ID_ACTIVATION_HELP
        ).addOnItemClickListener(onClickListener);

        ((TextView) res.getView().findViewById(R.id.item_drawer_title)).setTextColor(
                context.getResources().getColor(R.color.activation_help_drawer_item));

        return res;
    }

    /**
     * Builds the Droid Booster row first, then the app locker. Each install state is read once
     * through Utils.isPackageInstalled, so installing or removing an app shows only after the list
     * is rebuilt. The subtitle passed in becomes the row's default subtitle.
     */
    public static ArrayList<DrawerItem> fillFamilyList(Context context, View.OnClickListener onClickListener) {
        ArrayList<DrawerItem> res = new ArrayList<>();

        res.add(
                new DrawerFamilyItem(
                        context,
                        R.drawable.ic_launcher_droidbooster,
                        context.getString(R.string.item_drawer_family_droidbooster_title),
                        context.getString(R.string.item_drawer_family_droidbooster_subtitle),
                        false,
                        Utils.isPackageInstalled(Config.DROID_BOOSTER_PACKAGE_NAME, context),
                        DRAWER_ITEM_VIEW_ID_FAMILY_DROID_BOOSTER
                ).addOnItemClickListener(onClickListener)
        );

        res.add(
                new DrawerFamilyItem(
                        context,
                        R.drawable.ic_launcher_applocker,
                        context.getString(R.string.item_drawer_family_applocker_title),
                        context.getString(R.string.item_drawer_family_applocker_subtitle),
                        false,
                        Utils.isPackageInstalled(Config.APP_LOCKER_PACKAGE_NAME, context),
                        DRAWER_ITEM_VIEW_ID_FAMILY_APP_LOCKER
                ).addOnItemClickListener(onClickListener)
        );

        // The list holds only DrawerFamilyItem instances, which BurgerBubbleManager's cast relies
        // on when it is handed this list.
        return res;
    }
}
