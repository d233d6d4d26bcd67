/*
 * Runs the main screen: a toolbar and navigation drawer whose item clicks swap fragments into one
 * container, plus push, widget, analytics and ad hooks driven by the lifecycle. onCreate registers
 * the push receivers, starts the push library, sets up widget alarms and builds the drawer, then
 * reads the launching intent, which may pick a start screen, ask for a restart or run a stop
 * shortcut; onNewIntent repeats that intent handling. navigateTo routes most screen changes, and
 * selectDrawerItem records the shown id in currentDrawerItemId, which the back key, the toolbox
 * button and the repeat check all read. onResume and onPause pair receiver registration with
 * app-event logging.
 */
package com.telsavan.batterysaver.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.telsavan.batterysaver.AlarmFunctions;
import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.MyAlarmService;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.service.widget.WidgetManagerService;
import com.telsavan.batterysaver.ui.forcestoper.ForceStopperAppListFragment;
import com.telsavan.batterysaver.ui.forcestoper.NotifManager;
import com.telsavan.batterysaver.ui.forcestoper.Shortcut;
import com.telsavan.batterysaver.ui.forcestoper.guide.ForceStopperGuideFragment;
import com.telsavan.batterysaver.ui.notifications.tapjoy.TapJoyNotifManager;
import com.telsavan.batterysaver.ui.pro.ActivationHelpActivity;
import com.telsavan.batterysaver.ui.pro.PromoProActivity;
import com.telsavan.batterysaver.ui.pro.PromoRaActivity;
import com.telsavan.batterysaver.ui.sidebar.BurgerBubbleManager;
import com.telsavan.batterysaver.ui.sidebar.DrawerItem;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.ui.sidebar.ScrimInsetsScrollView;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.RemoteAssistanceUtils;
import com.telsavan.batterysaver.utils.Utils;

import taltelio.ads.turnoffad.TurnOffAdStatusFragment;
import taltelio.ads.turnoffad.UIBuilderTurnOffAd;

import java.util.ArrayList;
import java.util.List;

public class BatteryMainActivity extends BatteryBaseActivity {

    /**
     * Intent extra keys read by applyIntentNavigationAction: the start item holds a drawer id, the
     * restart key a boolean, and the shortcut key one of the values below.
     */
    public static final String EXTRA_KEY_SHORTCUT = "EXTRA_KEY_SHORTCUT";
    public static final String EXTRA_KEY_NEED_RESTART = "EXTRA_KEY_NEED_RESTART";
    public static final String EXTRA_KEY_START_NAVIGATION_ITEM = "EXTRA_KEY_START_NAVIGATION_ITEM";

    /**
     * Values for EXTRA_KEY_SHORTCUT, handled by applyShortcutAction: 1 stops the saved apps and
     * locks, 2 only stops them.
     */
    public static final int EXTRA_VALUE_SHORTCUT_STOP_AND_LOCK = 1;
    public static final int EXTRA_VALUE_SHORTCUT_STOP = 2;
    /**
     * Same number as the remove-ads drawer id, so sending it as the start navigation item opens
     * the remove-ads screen through navigateTo.
     */
    public static final int EXTRA_VALUE_TAPJOY = DrawerUtils.DRAWER_ITEM_VIEW_ID_REMOVEADS;

    /**
     * Gets the push library's registration broadcasts and hands their intents to checkMessage;
     * registered and unregistered together with mReceiver.
     */
    BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent) {
            checkMessage(intent);
        }
    };

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Items used for selection and bubbles, in the order navigation items, remove-ads, pro, family
     * items. BurgerBubbleManager receives this same list object, so it sees the items only after
     * fillDrawerContent has filled it. The activation help item goes into the drawer view but not
     * into this list.
     */
    private ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    private View btnBasket;
    private BurgerBubbleManager burgerBubbleManager;
    /**
     * Id of the screen on show. It starts at 0 (none yet), and navigateTo compares against it to
     * skip repeated selections, so a start item of 1 (battery) still places its screen.
     */
    private int currentDrawerItemId = 0;

    /**
     * Created with the activity on the main thread, so every runnable posted to it runs on the
     * main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceivers();
        PushManager pushManager = PushManager.getInstance(this);
        //Start push manager
        try {
            // Startup exceptions are swallowed so the activity still opens, and push registration
            // below still runs.
            pushManager.onStartup(this);
        } catch (Exception e) {
            //startup failures are ignored
        }

        initAlarms();
        pushManager.registerForPushNotifications();
        // Runs before the layout is set; it only reads and removes extras and does not touch
        // views.
        checkMessage(getIntent());
        setContentView(R.layout.ac_battery_main);
        // Must come before applyIntentNavigationAction, because navigation selects entries in
        // drawerItems and updateBtnBasket uses btnBasket, both set up here.
        initToolBarAndDrawer();
        applyIntentNavigationAction(getIntent());
        showNotificationIfNeeded();

        sendAdWordsReport();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set first so that resetIntentValues, which edits getIntent() rather than its argument,
        // removes extras from this new intent.
        setIntent(intent);
        checkMessage(intent);
        applyIntentNavigationAction(intent);
    }

    /**
     * Picks one action, checked in order: start item, restart flag, shortcut, else the battery
     * screen. For example an intent carrying both a start item and a shortcut only navigates.
     */
    private void applyIntentNavigationAction(Intent intent) {
        if (intent.hasExtra(EXTRA_KEY_START_NAVIGATION_ITEM)) {
            if (intent.hasExtra(MyAlarmService.NOTIFICATION_CLICK_LABEL_KEY)) {
                // A notification click is reported only when the intent carries a label under that
                // key.
                EventSender.getInstance().sendTapJoyEventNotificationClick(intent.getStringExtra(MyAlarmService.NOTIFICATION_CLICK_LABEL_KEY));
            }
            // If the extra holds no int, getIntExtra falls back to the battery id.
            navigateTo(intent.getIntExtra(EXTRA_KEY_START_NAVIGATION_ITEM, DrawerUtils.DRAWER_ITEM_VIEW_ID_BATTERY));
        } else if (intent.hasExtra(EXTRA_KEY_NEED_RESTART) && intent.getBooleanExtra(EXTRA_KEY_NEED_RESTART, false)) {
            // Closes this instance and starts a fresh one from an intent with no extras, so the
            // new instance takes the default battery branch.
            finish();
            startActivity(new Intent(this, BatteryMainActivity.class));
        } else if (intent.hasExtra(EXTRA_KEY_SHORTCUT)) {
            applyShortcutAction(intent);
        } else {
            showBatteryFragment();
            // This calls the fragment directly instead of navigateTo(1).
            selectDrawerItem(DrawerUtils.DRAWER_ITEM_VIEW_ID_BATTERY);
        }
    }

    @Deprecated
    private void showPromoRaScreen(){
        Intent intent = new Intent(this, PromoRaActivity.class);
        intent.putExtra(PromoRaActivity.EXTRA_KEY_SHOW_SKIP_BTN, true);
        startActivity(intent);
    }

    /**
     * Shows the persistent notification only when that setting is on; an unset setting counts as
     * off.
     */
    private void showNotificationIfNeeded() {
        if (PrefUtil.getBoolean(this, Config.PREFERENCE_NAME, getString(R.string.pref_key_show_in_notifications), false)) {
            NotifManager.show(this);
        }
    }

    /**
     * With an empty stop list both shortcut kinds open the force stopper screen with a toast and
     * keep the activity open; otherwise they act on the saved list and finish. For example value 2
     * with three saved packages calls stopAll on those three, then finishes.
     */
    private void applyShortcutAction(Intent intent) {
        List<String> list = PrefUtil.loadArray(this, Config.PREFERENCE_ARRAY_STOP_LIST_PREF_KEY, Config.PREFERENCE_ARRAY_STOP_LIST_ARRAY_NAME);
        switch (intent.getIntExtra(EXTRA_KEY_SHORTCUT, -1)) {
            case EXTRA_VALUE_SHORTCUT_STOP_AND_LOCK:
                if(list.size() == 0){
                    navigateTo(DrawerUtils.DRAWER_ITEM_VIEW_ID_FORCE_STOPPER);
                    Toast.makeText(this, getString(R.string.toast_empty_stop_list), Toast.LENGTH_SHORT).show();
                }else {
                    Shortcut.stopAllAndLock(this, list);
                    finish();
                }
                break;
            case EXTRA_VALUE_SHORTCUT_STOP:
                if(list.size() == 0){
                    navigateTo(DrawerUtils.DRAWER_ITEM_VIEW_ID_FORCE_STOPPER);
                    Toast.makeText(this, getString(R.string.toast_empty_stop_list), Toast.LENGTH_SHORT).show();
                }else {
                    Shortcut.stopAll(this, list);
                    finish();
                }
                break;
            // -1 is the fallback when the extra holds no int; the activity just closes. Any other
            // value matches no case and nothing happens.
            case -1:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // btnBasket is assigned in initToolBarAndDrawer during onCreate, which runs before the
        // first onResume.
        updateBtnBasket();
        registerReceivers();

        activateFacebook();

        // The check runs on every resume, so the help screen can reopen each time it passes.
        if (RemoteAssistanceUtils.needToShowActivationHelpScreen(this)) {
            startActivity(new Intent(this, ActivationHelpActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; failures are caught inside unregisterReceivers.
        unregisterReceivers();
        deactivateFacebook();
    }

    /**
     * The toolbox button shows only when ads are needed and the current screen is not toolbox,
     * force stopper or settings. For example, with ads on and battery current it is visible;
     * pressing it navigates to toolbox, and the navigateTo call then hides it.
     */
    private void updateBtnBasket() {
        boolean needShow = false;
        if (!App.get().needToShowAds()) {
            btnBasket.setVisibility(View.GONE);
        } else {
            // hidden on the toolbox, force stopper and settings screens
            needShow = (currentDrawerItemId != DrawerUtils.DRAWER_ITEM_VIEW_ID_TOOLBOX &&
                    currentDrawerItemId != DrawerUtils.DRAWER_ITEM_VIEW_ID_FORCE_STOPPER &&
                    currentDrawerItemId != DrawerUtils.DRAWER_ITEM_VIEW_ID_SETTINGS)
                    ;
        }
        if (needShow) {
            btnBasket.setVisibility(View.VISIBLE);
            View newAppsIndicator = findViewById(R.id.ic_red_dot);
            // INVISIBLE rather than GONE keeps the dot's space in the layout when there are no new
            // apps.
            newAppsIndicator.setVisibility(Utils.areNewApplicationsExist(this) ? View.VISIBLE : View.INVISIBLE);
        } else {
            btnBasket.setVisibility(View.GONE);
        }
    }

    private void initToolBarAndDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolBarTitle(R.string.item_drawer_title_battery);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ScrimInsetsScrollView navDrawer =
                (ScrimInsetsScrollView) mDrawerLayout.findViewById(R.id.navdrawer);

        // Fills drawerItems, which BurgerBubbleManager is given a few lines below.
        fillDrawerContent(navDrawer);

        // The toggle's indicator is synced in onPostCreate and updated in onConfigurationChanged.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.setDrawerListener(drawerListener);

        burgerBubbleManager = new BurgerBubbleManager(this, drawerItems);

        btnBasket = findViewById(R.id.btn_basket);
        btnBasket.setOnClickListener(btnBasketListener);

        // The runnable cannot run before onCreate returns, and then waits at least 100 ms before
        // refreshing the bubble data.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                burgerBubbleManager.updateDrawerItemsData();
            }
        }, 100);
    }

    /**
     * Adds views top to bottom: navigation header and items, then (if not pro) a spacer header
     * with pro and remove-ads, then (if needed) a spacer and activation help, then the family
     * header and items.
     */
    private void fillDrawerContent(ScrimInsetsScrollView navDrawer) {
        LinearLayout navDrawerRootContainer = (LinearLayout) navDrawer.findViewById(R.id.navdrawer_items_list);
        View headerNav = LayoutInflater.from(this).inflate(R.layout.item_drawer_header, null);
        TextView drawerHeaderTitle = (TextView) headerNav.findViewById(R.id.drawer_header_title);
        drawerHeaderTitle.setText(getString(R.string.item_drawer_header_navigation));
        headerNav.findViewById(R.id.prolong_result_title_divider).setVisibility(View.GONE);
        navDrawerRootContainer.addView(headerNav);

        ArrayList<DrawerItem> drawerItemsNavigation = DrawerUtils.fillNavigationList(this, drawerItemClickListener);
        for (DrawerItem drawerNavigationItem : drawerItemsNavigation) {
            navDrawerRootContainer.addView(drawerNavigationItem.getView());
        }

        DrawerItem removeAdDrawerItem = DrawerUtils.getRemoveAdsItem(this, drawerItemClickListener);
        // The remove-ads bubble state is set even in the pro version, where the item is not added
        // to the view, since it still goes into drawerItems.
        if (TapJoyNotifManager.checkTapJoyBubble(this)) {
            removeAdDrawerItem.showBubble();
        } else {
            removeAdDrawerItem.resetToDefState();
        }
        DrawerItem addProItem = DrawerUtils.getProItem(this, drawerItemClickListener);

        if (!App.get().isProVersion()) {
            View headerPro = LayoutInflater.from(this).inflate(R.layout.item_drawer_header, null);
            // With its title hidden this header works as a plain separator.
            headerPro.findViewById(R.id.drawer_header_title).setVisibility(View.GONE);
            navDrawerRootContainer.addView(headerPro);
            navDrawerRootContainer.addView(addProItem.getView());
            navDrawerRootContainer.addView(removeAdDrawerItem.getView());
        }

        if (RemoteAssistanceUtils.needToShowRaMenuItem(this)) {
            View headerPro = LayoutInflater.from(this).inflate(R.layout.item_drawer_header, null);
            headerPro.findViewById(R.id.drawer_header_title).setVisibility(View.GONE);
            navDrawerRootContainer.addView(headerPro);
            navDrawerRootContainer.addView(DrawerUtils.getActivationHelpItem(this, drawerItemClickListener).getView());
        }

        View headerFam = LayoutInflater.from(this).inflate(R.layout.item_drawer_header, null);
        TextView drawerHeaderTitleFam = (TextView) headerFam.findViewById(R.id.drawer_header_title);
        drawerHeaderTitleFam.setText(getString(R.string.item_drawer_header_family));
        navDrawerRootContainer.addView(headerFam);

        ArrayList<DrawerItem> drawerItemsFamily = DrawerUtils.fillFamilyList(this, drawerItemClickListener);
        for (DrawerItem drawerFamilyItem : drawerItemsFamily) {
            navDrawerRootContainer.addView(drawerFamilyItem.getView());
        }

        // Cleared first so a second fill does not duplicate entries; note the list order differs
        // from the view order.
        drawerItems.clear();
        drawerItems.addAll(drawerItemsNavigation);
        drawerItems.add(removeAdDrawerItem);
        drawerItems.add(addProItem);
        drawerItems.addAll(drawerItemsFamily);
    }

    /**
     * Only views with a tag react, and the tag must be an Integer drawer id. The drawer starts
     * closing at once, while the tag is stored on the layout and navigateTo runs 500 ms later.
     */
    private final View.OnClickListener drawerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object tag = v.getTag();
            if (tag != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unboxing the tag; a tag that is not an Integer would throw here.
                        int drawerViewId = (int) tag;
                        mDrawerLayout.setTag(R.id.drawer_layout_navigation_id, drawerViewId);
                        navigateTo(drawerViewId);
                    }
                }, 500);
                closeNavDrawer();
            }
        }
    };

    /**
     * Screen ids (battery, energy modes, toolbox, settings, remove ads, force stopper) return
     * early when already current, so the fragment is not recreated and updateBtnBasket is skipped.
     * The other ids open something outside this container and leave currentDrawerItemId unchanged.
     * An unknown id only refreshes the toolbox button.
     */
    public void navigateTo(int viewId) {
        switch (viewId) {
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_BATTERY:
                if (currentDrawerItemId != viewId) {
                    showBatteryFragment();
                    selectDrawerItem(viewId);
                } else {
                    return;
                }
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_ENERGY_MODE:
                if (currentDrawerItemId != viewId) {
                    showEnergyModeFragment();
                    selectDrawerItem(viewId);
                } else {
                    return;
                }
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_TOOLBOX:
                if (currentDrawerItemId != viewId) {
                    showToolBoxFragment();
                    selectDrawerItem(viewId);
                } else {
                    return;
                }
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_SETTINGS:
                if (currentDrawerItemId != viewId) {
                    showSettingsFragment();
                    selectDrawerItem(viewId);
                } else {
                    return;
                }
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_SEND_FEEDBACK:
                Utils.sendFeedbackEmail(this);
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_FAMILY_APP_LOCKER:
                Utils.goToPlayStoreWithBatterySaverCompain(this, Config.APP_LOCKER_PACKAGE_NAME);
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_FAMILY_DROID_BOOSTER:
                Utils.goToPlayStoreWithBatterySaverCompain(this, Config.DROID_BOOSTER_PACKAGE_NAME);
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_PRO:
                showPromoProActivity();
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_REMOVEADS:
                if (currentDrawerItemId != viewId) {
                    showTurnOffAdvertisementFragment();
                    // Runs before selectDrawerItem, because it clears selection on every item and
                    // selectDrawerItem then reselects the right one.
                    checkTurnOffAddBubble(viewId);
                    selectDrawerItem(viewId);
                } else {
                    return;
                }
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_ACTIVATION_HELP:
                startActivity(new Intent(this, ActivationHelpActivity.class));
                break;
            case DrawerUtils.DRAWER_ITEM_VIEW_ID_FORCE_STOPPER:
                if (currentDrawerItemId != viewId) {
                    // Shows the guide until the app list has been shown once, since
                    // showForceStopperFragment saves this flag as true.
                    if (PrefUtil.getBoolean(this, Config.PREFERENCE_NAME, Config.PREF_KEY_FORCE_STOPPER_ACTIVATED, false)) {
                        showForceStopperFragment();
                    } else {
                        showForceStopperGuideFragment();
                    }
                    selectDrawerItem(viewId);
                } else {
                    return;
                }
                break;
        }
        updateBtnBasket();
    }

    /**
     * Acts only while the bubble check passes: records the bubble as clicked, deselects every item
     * and resets the item whose tag equals viewId.
     */
    private void checkTurnOffAddBubble(int viewId) {

        if (TapJoyNotifManager.checkTapJoyBubble(this)) {
            TapJoyNotifManager.setBubbleClicked(this);
            for (DrawerItem drawerItem : drawerItems) {
                View view = drawerItem.getView();

                view.setSelected(false);
                // Each item view must carry an int tag; a null tag would fail on unboxing.
                int tag = (int) view.getTag();
                if (tag == viewId) {
                    drawerItem.resetToDefState();
                }
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after state is saved, as can happen
     * when a delayed drawer click fires late; the change may then be lost on restore.
     */
    private void showBatteryFragment() {
        setToolBarTitle(R.string.navigation_item_title_battery);
        BatteryFragment batteryMainFragment = new BatteryFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, batteryMainFragment).commitAllowingStateLoss();
    }

    private void showEnergyModeFragment() {
        setToolBarTitle(R.string.navigation_item_title_energy_modes);
        EnergyModesFragment energyModesFragment = new EnergyModesFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, energyModesFragment).commitAllowingStateLoss();
    }

    private void showSettingsFragment() {
        setToolBarTitle(R.string.navigation_item_title_settings);
        SettingsFragment settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, settingsFragment).commitAllowingStateLoss();
    }

    private void showForceStopperGuideFragment() {
        setToolBarTitle(R.string.navigation_item_title_force_stopper);
        ForceStopperGuideFragment forceStopperGuideFragment = new ForceStopperGuideFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, forceStopperGuideFragment).commitAllowingStateLoss();
    }

    /**
     * Saving the flag here makes later force stopper navigation skip the guide.
     */
    public void showForceStopperFragment() {
        setToolBarTitle(R.string.navigation_item_title_force_stopper);
        PrefUtil.saveBoolean(this, Config.PREFERENCE_NAME, Config.PREF_KEY_FORCE_STOPPER_ACTIVATED, true);
        ForceStopperAppListFragment forceStopperAppListFragment = new ForceStopperAppListFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, forceStopperAppListFragment).commitAllowingStateLoss();
    }

    private void showToolBoxFragment() {
        setToolBarTitle(R.string.navigation_item_title_toolbox);
        ToolBoxFragment toolBoxFragment = new ToolBoxFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, toolBoxFragment).commitAllowingStateLoss();
    }

    /**
     * Sets currentDrawerItemId even when no item in drawerItems carries that id; then every item
     * is left unselected. At most one view, the last match, is selected.
     */
    public void selectDrawerItem(int drawerItemId) {
        currentDrawerItemId = drawerItemId;
        View selectedTagView = null;
        for (DrawerItem drawerItem : drawerItems) {
            View view = drawerItem.getView();
            view.setSelected(false);
            int tag = (int) view.getTag();
            if (tag == drawerItemId) {
                selectedTagView = view;
            }
        }
        if (selectedTagView != null) {
            selectedTagView.setSelected(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then returns to battery, and only from battery leaves the
        // activity. For example, on settings with the drawer closed, one back shows battery and a
        // second back exits.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (currentDrawerItemId != DrawerUtils.DRAWER_ITEM_VIEW_ID_BATTERY) {
            navigateTo(DrawerUtils.DRAWER_ITEM_VIEW_ID_BATTERY);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Null checks cover calls made before initToolBarAndDrawer has set the layout.
     */
    protected boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state after the activity has been created
        // or restored.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private final View.OnClickListener btnBasketListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventSender.getInstance().sendToolBoxIconClick();
            // Stores the click time in milliseconds under its own preference key.
            PrefUtil.saveLong(getApplicationContext(), Config.PREFERENCE_NAME, "PREF_CLICK_ON_BASKET_TIME", System.currentTimeMillis());
            navigateTo(DrawerUtils.DRAWER_ITEM_VIEW_ID_TOOLBOX);
        }
    };


    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Resets item bubbles and hides the burger bubble only when one is showing as the
            // drawer closes.
            if (burgerBubbleManager != null && burgerBubbleManager.isBubbleShown()) {
                burgerBubbleManager.resetItemsToDefState();
                burgerBubbleManager.hideBurgerBubble();
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * Receives push messages and reads the JSON payload string from the intent extras.
     */
    private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
        @Override
        protected void onMessageReceive(Intent intent) {

            showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
        }
    };

    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
        // The permission means only senders holding it can deliver to mReceiver; both actions are
        // prefixed with the package name.
        registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * unregisterReceiver throws when a receiver is not registered; catching keeps onPause from
     * failing.
     */
    public void unregisterReceivers() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // pass
        }

        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            //pass through
        }
    }

    /**
     * Reacts only to the first event key found, in fixed order, then removes one event key from
     * the current intent. A null intent is ignored.
     */
    private void checkMessage(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
                showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            } else if (intent.hasExtra("REGISTER_EVENT")) {
                showMessage("register");
            } else if (intent.hasExtra("UNREGISTER_EVENT")) {
                showMessage("unregister");
            } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
                showMessage("register error");
            } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
                showMessage("unregister error");
            }
            resetIntentValues();
        }
    }

    /**
     * Removes only the first matching key, in the same order as checkMessage, so an intent with
     * two event keys keeps the second one.
     */
    private void resetIntentValues() {
        Intent mainAppIntent = getIntent();
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }
        setIntent(mainAppIntent);
    }

    private void showMessage(String message) {
    }


    public void showPromoProActivity() {
        Intent intent = new Intent(this, PromoProActivity.class);
        startActivity(intent);
    }


    private void showTurnOffAdvertisementFragment() {
        // Style is set on the static builder before the fragment is created.
        UIBuilderTurnOffAd.setPrimaryColor(getResources().getColor(R.color.bg_prolong_btn));
        UIBuilderTurnOffAd.setProgressBarDrawable(getResources().getDrawable(R.drawable.progress_bar_adds_background));
        UIBuilderTurnOffAd.setProcessIcon(getResources().getDrawable(R.drawable.ic_bs));
        UIBuilderTurnOffAd.setDoneIcon(getResources().getDrawable(R.drawable.ic_prolongation_done_battery));
        TurnOffAdStatusFragment adStatusFragment = TurnOffAdStatusFragment.getInstance(
                "YOUR_TAPJOY_SDK_KEY", "OfferWall");
        setToolBarTitle(R.string.turn_off_ad);
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, adStatusFragment).commitAllowingStateLoss();
    }


    private void sendAdWordsReport() {
        // The flag defaults to true, so on first launch it is flipped to false before reporting;
        // later launches skip this, and a failed report is not retried.
        if (PrefUtil.getBoolean(this, Config.PREFERENCE_NAME, "fisrt_linch_for_send_adwords", true)) {
            PrefUtil.saveBoolean(this, Config.PREFERENCE_NAME, "fisrt_linch_for_send_adwords", false);

            AdWordsConversionReporter.reportWithConversionId(
                    getApplicationContext(),
                    "YOUR_CONVERSION_ID",
                    "YOUR_CONVERSION_LABEL",
                    "0.00",
                    true);
            Log.d(BatteryMainActivity.class.getSimpleName(), "It's first launch");
        }
    }

    private void initAlarms() {
        // Defaults to on only below Lollipop (API 21); a stored value takes precedence.
        boolean isShowWidget = PrefUtil.getBoolean(this, Config.PREFERENCE_NAME, getString(R.string.pref_key_general_show_widget),
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);


        if (isShowWidget) {

            // Writes true so later reads no longer depend on the API-level default.
            PrefUtil.saveBoolean(this, Config.PREFERENCE_NAME, getString(R.string.pref_key_general_show_widget), true);
            Intent serviceIntent = new Intent(this, WidgetManagerService.class);
            serviceIntent.setAction(WidgetManagerService.ACTION_SHOW_BUBBLE);
            startService(serviceIntent);

            // Static flag, visible to the whole process.
            Config.USE_WIDGET = true;

            AlarmFunctions.scheduleBubbleAlarm(this);
        }
    }

    private void activateFacebook() {
        // The SDK is initialized before activateApp on each resume; deactivateFacebook in onPause
        // pairs with it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));
    }


    private void deactivateFacebook() {
        AppEventsLogger.deactivateApp(this, getString(R.string.fb_app_id));
    }
}
