/*
 * Sets up the process when the app starts: it initializes Flurry, Fabric with Crashlytics and the
 * tracking SDK, schedules the hourly notification alarm, builds the shared battery, service-helper
 * and app-info objects, loads default mode settings, logs the launch, registers a screen and
 * battery receiver and starts the prediction service. Other code reaches these objects through the
 * static get() and the getters. The Google Analytics tracker is built on first request instead of
 * at startup.
 */
package com.telsavan.batterysaver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.telsavan.batterysaver.accessibility.AppInfoManager;
import com.telsavan.batterysaver.battery.BatteryDataController;
import com.telsavan.batterysaver.naparka.Naparshchik;
import com.telsavan.batterysaver.prediction.PredictionService;
import com.telsavan.batterysaver.service.KeeperServiceHelper;
import com.telsavan.batterysaver.ui.lockscreen.LockScreenReceiver;
import com.telsavan.batterysaver.ui.notifications.tapjoy.TapJoyNotifManager;
import com.telsavan.batterysaver.utils.PrefUtil;

import taltelio.ads.utils.CommonUtils;

import ixvirix.tracksdk.DaggersTracker;
import ixvirix.tracksdk.TrackSdkConfig;
import ixvirix.tracksdk.TrackbleApplication;
import ixvirix.tracksdk.util.Utils;

import io.fabric.sdk.android.Fabric;

public class App extends Application implements TrackbleApplication {
    public static final String PACKAGE = "com.telsavan.batterysaver";


    /**
     * Assigned partway through onCreate, so get() returns null before that point, including in any
     * code run by the steps that come before the assignment.
     */
    private static App app;
    KeeperServiceHelper serviceHelper;
    BatteryDataController batteryDataController;
    private AppInfoManager appInfoManager;
    private DaggersTracker daggersTracker;
    private Tracker tracker;

    public static App get() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.init(this, getString(R.string.flurry_key));
        isBoosterPro();
        Log.e("DEVICEID", Utils.getUniquePsuedoID());
        // Uses Config values, so the first notification run comes about a minute after process
        // start and then roughly every hour.
        AlarmFunctions.scheduleNotificationAlarm(this, Config.DELAY_BEFORE_FIRST_RUN, Config.PERIOD_FOR_SERVICE_RUN);
        daggersTracker = new DaggersTracker(this, new TrackSdkConfig(TrackSdkConfig.HighlyProfuct.BATTERY_SAVER));
        batteryDataController = new BatteryDataController(this);
        app = this;
        serviceHelper = new KeeperServiceHelper(this);
        appInfoManager = new AppInfoManager(this);
        ModeController.loadDefaultModeConfigs(this);
        proPopupShowCounter();
        Naparshchik.logLaunch(this);
        TapJoyNotifManager.logLaunch(this);

        registerLockScreenReceiver();
        CommonUtils.checkForLocale(this);
        Fabric.with(this, new Crashlytics());
        startPredictionService();
    }

    private void startPredictionService() {
        Intent intentStartService = new Intent(this, PredictionService.class);
        startService(intentStartService);
    }

    @Override
    public DaggersTracker getDaggersTracker() {
        return daggersTracker;
    }

    public AppInfoManager getAppInfoManager() {
        return appInfoManager;
    }

    public KeeperServiceHelper getServiceHelper() {
        return serviceHelper;
    }

    public BatteryDataController getBatteryDataController() {

        return batteryDataController;
    }

    /**
     * Synchronized so concurrent first calls build only one tracker; later calls return the stored
     * one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            tracker.enableAdvertisingIdCollection(true);
        }


        return tracker;
    }

    //broadcast receiver for screen and battery change.
    public void registerLockScreenReceiver() {
        // Screen-on and battery-changed broadcasts reach only receivers registered at runtime, so
        // registration happens here in code; the receiver is tied to the application context.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        BroadcastReceiver mReceiver = new LockScreenReceiver();
        registerReceiver(mReceiver, filter);
    }


    private static final String PREF_KEY_PROMO_CATEGORY = "PREF_KEY_PROMO_CATEGORY";
    private static final String PREF_KEY_PROMO_WAS_PURCHASED = "PREF_KEY_PROMO_WAS_PURCHASED";


    private boolean isBoosterPro() {
        return true;
    }


    public boolean isProVersion() {
        return true;

    }


    public void setIsProVersion(boolean seted) {
        // Persists the purchase flag under the promo category and purchase key through PrefUtil.
        PrefUtil.saveBoolean(this, PREF_KEY_PROMO_CATEGORY, PREF_KEY_PROMO_WAS_PURCHASED, seted);
    }


    public boolean needToShowAds() {
        return true;
    }


    //-------------------------------------------------------------- Pro Popup   ----------------------------------------------------------------------------------------------------

    public void proPopupShowCounter() {
        if (!isProVersion()) {
            // Counts launches in preferences, starting from 0 when nothing is stored; when the
            // stored count is exactly 2 the popup flag is set, then the count is saved
            // incremented, e.g. 2 becomes 3, so only one launch sets the flag.
            int launchCount = PrefUtil.getInt(this, "PRO_POPUP_CATEGORY", "PRO_POPUP_APP_LAUNCH_COUNT", 0);
            if (launchCount == 2) {
                PrefUtil.saveBoolean(this, "PRO_POPUP_CATEGORY", "PRO_POPUP_LAUNCH_SHOW", true);
            }
            PrefUtil.saveInt(this, "PRO_POPUP_CATEGORY", "PRO_POPUP_APP_LAUNCH_COUNT", ++launchCount);
        }
    }


}
