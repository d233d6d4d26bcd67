/*
 * Shows a compact battery screen: a battery drawing with charge level and charger state, a
 * predicted time until full or empty, toggles for Wi-Fi, mobile data, brightness, Bluetooth and
 * sync, and a banner ad. Each resume reads current values from the app's battery data controller
 * and then registers a callback, so later level, charger and prediction changes go through
 * updateBatteryView and updateBatteryLifeTime until onPause unregisters it. When the app wants
 * ads, a Facebook banner is tried first if CommonUtils.isFacebookInstalled says so, with the AdMob
 * banner from the layout as the fallback. Both banners slide up into one shared container, and
 * hideAdView slides them away before the prolongation screen opens.
 */
package com.telsavan.batterysaver.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.battery.BatteryChangedCallBack;
import com.telsavan.batterysaver.brightness.Brightness;
import com.telsavan.batterysaver.brightness.BrightnessManager;
import com.telsavan.batterysaver.connections.Bluetooth;
import com.telsavan.batterysaver.connections.CantPerformOnThisDeviceException;
import com.telsavan.batterysaver.connections.MobileData;
import com.telsavan.batterysaver.connections.Wifi;
import com.telsavan.batterysaver.prediction.BatteryInfo;
import com.telsavan.batterysaver.ui.prolongation.ProlongationActivity;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.ui.view.BatteryLevelViewH;
import com.telsavan.batterysaver.utils.EndAnimationListener;
import com.telsavan.batterysaver.utils.UIUtils;

import taltelio.ads.utils.CommonUtils;

public class WidgetActivity extends BatteryBaseActivity {

    /**
     * Milliseconds for the banner slide-in, the slide-out and the delay before
     * ProlongationActivity starts, so the new screen opens once the banner has slid away.
     */
    public static final int ADMOB_ANIMATION_DURATION = 200;

    private BatteryLevelViewH batteryLevelView;
    private ImageView chargerConnector;

    private TextView estimatedTime;
    private TextView batteryLevelPercent;
    private TextView estimatedTimeTitle;
    private ImageView leftWave;

    /**
     * Opens the main activity with the energy mode drawer item requested as its starting page.
     */
    private final View.OnClickListener btnSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WidgetActivity.this, BatteryMainActivity.class);
            intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, DrawerUtils.DRAWER_ITEM_VIEW_ID_ENERGY_MODE);
            startActivity(intent);
        }
    };

    /**
     * Holds -1 until initBatteryValues reads the controller in onResume; also feeds the colour
     * passed to the prolongation screen.
     */
    private int currentBatteryLevel = -1;
    private boolean isChargerConnected = false;
    /**
     * Each callback writes the shared field and then redraws from it; it is registered in onResume
     * and unregistered in onPause, so it only updates the views while the screen is resumed.
     */
    private final BatteryChangedCallBack batteryChangedCallBack = new BatteryChangedCallBack() {
        @Override
        public void chargerConnectivityChanged(boolean isConnected) {
            isChargerConnected = isConnected;
            updateBatteryView();
        }

        @Override
        public void capacityChanged(float currentCapacityInPercents) {
            // The cast truncates, so 57.9 percent becomes 57.
            currentBatteryLevel = (int) currentCapacityInPercents;
            updateBatteryView();
        }

        @Override
        public void predictionChanged(BatteryInfo.RelativeTime relativeTime, BatteryInfo.PredictionUntilWhat untilWhat) {
            updateBatteryLifeTime(untilWhat, relativeTime);
        }
    };

    /**
     * The wrappers are built at field initialisation and are shared by initSwitchers, which reads
     * their state, and switcherClickListener, which changes it.
     */
    private Wifi wifi = new Wifi(this);
    private MobileData mobileData = new MobileData(this);
    private Bluetooth bluetooth = new Bluetooth(this);
    private BrightnessManager brightness = new BrightnessManager(this);

    /**
     * Assigned in onCreate; the switchers that use it get their listener only in onResume, which
     * comes later.
     */
    private Vibrator vibrator;
    private AnimatorSet textAnimatorSet;

    /**
     * One listener serves all five switchers and dispatches on the view id; isChecked is the state
     * before the tap, so each case moves the device setting the other way.
     */
    private View.OnClickListener switcherClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A 50 ms buzz on every tap, before the action runs.
            vibrator.vibrate(50);

            CheckedTextView chTextView = (CheckedTextView) v;
            boolean isChecked = chTextView.isChecked();
            switch (v.getId()) {
                case R.id.switcher_wifi:
                    try {
                        if (isChecked) {
                            wifi.disable();
                        } else {
                            wifi.enable();
                        }
                        // The checkmark flips only after enable or disable returns, so a
                        // CantPerformOnThisDeviceException leaves the switcher showing the
                        // unchanged state.
                        chTextView.setChecked(!isChecked);
                    } catch (CantPerformOnThisDeviceException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.switcher_mobile_data:
                    try {
                        if (isChecked) {
                            mobileData.disable();
                        } else {
                            mobileData.enable();
                        }
                        chTextView.setChecked(!isChecked);
                    } catch (CantPerformOnThisDeviceException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.switcher_brightness:
                    // Brightness cycles: next() takes the level after the current one, the label
                    // shows its name, the checkmark is set only at MAX, and then the level is
                    // applied.
                    Brightness newBrightness = brightness.getCurrentBrightness().next();
                    chTextView.setText(getString(newBrightness.getNameStrId()));
                    chTextView.setChecked(newBrightness == Brightness.MAX);
                    brightness.setBrightnnes(newBrightness);
                    break;
                case R.id.switcher_bluetooth:
                    try {
                        if (isChecked) {
                            bluetooth.disable();
                        } else {
                            bluetooth.enable();
                        }
                        chTextView.setChecked(!isChecked);
                    } catch (CantPerformOnThisDeviceException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.switcher_sync:
                    // Sets the device-wide master auto-sync flag; nothing here catches a failure,
                    // and the checkmark flips right after.
                    ContentResolver.setMasterSyncAutomatically(!isChecked);
                    chTextView.setChecked(!isChecked);
                    break;

                default:
                    break;
            }
        }
    };

    private FrameLayout adsLayout;
    private com.facebook.ads.AdView fbAdView;
    private AdView adMobView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide every id looked up below and in initSwitchers and showAdmobView.
        setContentView(R.layout.ac_widget);

        batteryLevelView = (BatteryLevelViewH) findViewById(R.id.battery_level_view);
        // The drawing's own text and charging icon are turned off because the separate percent
        // text and charger connector image show the same things.
        batteryLevelView.setNeedToShowText(false);
        batteryLevelView.setNeedToShowChargingIcon(false);
        chargerConnector = (ImageView) findViewById(R.id.charging_connector);
        estimatedTime = (TextView) findViewById(R.id.estimated_life_time);
        batteryLevelPercent = (TextView) findViewById(R.id.battery_level_percent_text);
        estimatedTimeTitle = (TextView) findViewById(R.id.estimated_life_time_title);
        leftWave = (ImageView) findViewById(R.id.left_wave);
        adsLayout = (FrameLayout) findViewById(R.id.ad_conteiner);

        findViewById(R.id.btn_prolong).setOnClickListener(btnProlongClickListener);
        findViewById(R.id.btn_switch).setOnClickListener(btnSwitchClickListener);

        View switcherEnergySaverMode = findViewById(R.id.container_energy_mode);
        // A boolean resource decides whether the energy mode container is visible, so this can
        // differ between resource configurations.
        switcherEnergySaverMode.setVisibility(getResources().getBoolean(R.bool.widget_energy_mode_switcher)
                ? View.VISIBLE : View.GONE);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The text fade starts once here, not on each resume, and runs until onDestroy cancels it.
        initTextAnimation();
    }

    /**
     * Builds two alpha animators with eleven key values each (0, then 1 held, then 0), so each
     * text fades in over the first tenth of its eased run, holds, and fades out over the last
     * tenth.
     */
    private void initTextAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The percent text animates second, so without this it would sit fully visible on top of
        // the estimate during the first five seconds.
        batteryLevelPercent.setAlpha(0);
        final ObjectAnimator estimatedTimeAnimator = ObjectAnimator.ofFloat(estimatedTime, View.ALPHA,
                0f, 1.0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f);
        final ObjectAnimator batteryLevelPercentAnimator = ObjectAnimator.ofFloat(batteryLevelPercent, View.ALPHA, 0f, 1.0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0);

        // A final reference lets the anonymous end listener restart the same set.
        final AnimatorSet finalAnimatorSet = animatorSet;
        animatorSet.playSequentially(estimatedTimeAnimator, batteryLevelPercentAnimator);
        // Restart so the two texts keep alternating
        animatorSet.addListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finalAnimatorSet.start();
            }
        });
        // AnimatorSet.setDuration applies to each child, so each text runs 5000 ms and one full
        // alternation takes 10000 ms.
        animatorSet.setDuration(5000);
        animatorSet.start();
        // Kept so onDestroy can detach the restart listener and cancel.
        textAnimatorSet = animatorSet;
    }

    /**
     * Runs on every resume, so the checkmarks pick up changes made elsewhere while the screen was
     * paused. Wi-Fi, mobile data and Bluetooth show only when their wrapper reports support, and
     * brightness and sync always show. The same listener is set again each time, replacing itself.
     */
    private void initSwitchers() {
        CheckedTextView switcherWifi = (CheckedTextView) findViewById(R.id.switcher_wifi);
        CheckedTextView switcherMobileData = (CheckedTextView) findViewById(R.id.switcher_mobile_data);
        CheckedTextView switcherBrightness = (CheckedTextView) findViewById(R.id.switcher_brightness);
        CheckedTextView switcherBluetooth = (CheckedTextView) findViewById(R.id.switcher_bluetooth);
        CheckedTextView switcherSync = (CheckedTextView) findViewById(R.id.switcher_sync);

        if (wifi.isCanWorkOnThisDevice()) {
            switcherWifi.setChecked(wifi.isEnabled());
            switcherWifi.setVisibility(View.VISIBLE);
        } else {
            switcherWifi.setVisibility(View.GONE);
        }

        if (mobileData.isCanWorkOnThisDevice()) {
            switcherMobileData.setChecked(mobileData.isEnabled());
            switcherMobileData.setVisibility(View.VISIBLE);
        } else {
            switcherMobileData.setVisibility(View.GONE);
        }


        // Checked only at the maximum level, and the label names the current level, matching what
        // the click handler sets after each step.
        switcherBrightness.setChecked(brightness.getCurrentBrightness() == Brightness.MAX);
        switcherBrightness.setText(getString(brightness.getCurrentBrightness().getNameStrId()));

        if (bluetooth.isCanWorkOnThisDevice()) {
            switcherBluetooth.setChecked(bluetooth.isEnabled());
            switcherBluetooth.setVisibility(View.VISIBLE);
        } else {
            switcherBluetooth.setVisibility(View.GONE);
        }

        switcherSync.setChecked(ContentResolver.getMasterSyncAutomatically());

        switcherWifi.setOnClickListener(switcherClickListener);
        switcherMobileData.setOnClickListener(switcherClickListener);
        switcherBrightness.setOnClickListener(switcherClickListener);
        switcherBluetooth.setOnClickListener(switcherClickListener);
        switcherSync.setOnClickListener(switcherClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Facebook first when available, otherwise AdMob directly; when the app wants no ads,
        // neither banner is touched.
        if (App.get().needToShowAds()) {
            if (CommonUtils.isFacebookInstalled(this)) {
                showFbAddView(false);
            } else {
                showAdmobView();
            }
        }

        // Current values are read before the observer is registered below, so the screen starts
        // from a full snapshot and callbacks then overwrite it.
        initBatteryValues();
        initBatteryLifeTime();
        initSwitchers();

        // Reports a "Widget" screen view to analytics on each resume.
        EventSender.getInstance().sendScreen("Widget");

        App.get().getBatteryDataController().registerObserver(batteryChangedCallBack);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A destroyed Facebook banner loads nothing more, so onResume builds a new one. The AdMob
        // banner comes from the layout: it is paused here and destroyed in onDestroy.
        if (fbAdView != null) {
            fbAdView.destroy();
            adsLayout.removeView(fbAdView);
            fbAdView = null;
        }

        if (adMobView != null) {
            // The AdMob view stays in the layout; showAdmobView resumes it on the next load.
            adMobView.pause();
        }

        // Pairs with the registration in onResume so no callbacks reach this activity while
        // paused.
        App.get().getBatteryDataController().unregisterObserver(batteryChangedCallBack);
    }

    @Override
    protected void onDestroy() {
        // The text fade restarts itself from its end listener, so the listener goes before the
        // cancel.
        textAnimatorSet.removeAllListeners();
        textAnimatorSet.cancel();
        // Null when no AdMob banner was ever shown.
        if (adMobView != null) {
            adMobView.destroy();
        }
        super.onDestroy();
    }

    private void initBatteryValues() {
        // Same truncation as the capacity callback, for example 83.4 becomes 83.
        currentBatteryLevel = (int) App.get().getBatteryDataController().getCurrentLevel();
        isChargerConnected = App.get().getBatteryDataController().isChargerConnected();
        updateBatteryView();
    }

    private void initBatteryLifeTime() {
        BatteryInfo.PredictionUntilWhat untilWhat = App.get().getBatteryDataController().getUntilWhat();
        BatteryInfo.RelativeTime relativeTime = App.get().getBatteryDataController().getRelativeTime();
        updateBatteryLifeTime(untilWhat, relativeTime);
    }

    /**
     * Pushes the shared level and charger fields into every battery view; the connector image and
     * the left wave are exclusive, with the connector shown while charging and the wave otherwise.
     */
    private void updateBatteryView() {
        if (batteryLevelView != null) {
            batteryLevelView.setBatteryLevel(currentBatteryLevel);
            batteryLevelView.setIsCharging(isChargerConnected);
            // Forces the custom drawing to repaint with the new level and charging state.
            batteryLevelView.invalidate();
        }

        if (batteryLevelPercent != null) {
            // For a level of 57 this shows "57%".
            batteryLevelPercent.setText(currentBatteryLevel + "%");
        }

        if (chargerConnector != null) {
            chargerConnector.setVisibility(isChargerConnected ? View.VISIBLE : View.GONE);
        }

        if (leftWave != null) {
            leftWave.setVisibility(!isChargerConnected ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Chooses the title and value text from untilWhat: while charging and discharging it formats
     * relativeTime, and for NONE it shows the charged text and ignores relativeTime. A null
     * untilWhat throws NullPointerException, since Java cannot switch on a null enum.
     */
    private void updateBatteryLifeTime(BatteryInfo.PredictionUntilWhat untilWhat, BatteryInfo.RelativeTime relativeTime) {
        Resources r = getResources();
        switch (untilWhat) {
            case UNTIL_CHARGED:
                estimatedTimeTitle.setText(getString(R.string.estimate_time_widget_title_charging));
                estimatedTime.setText(UIUtils.getEstimatedTimeText(relativeTime));
                estimatedTime.setTextColor(r.getColor(android.R.color.black));
                break;
            case UNTIL_DRAINED:
                estimatedTimeTitle.setText(getString(R.string.estimate_time_title_discharging));
                estimatedTime.setText(UIUtils.getEstimatedTimeText(relativeTime));
                estimatedTime.setTextColor(r.getColor(android.R.color.black));
                break;
            case NONE:
                estimatedTimeTitle.setText(getString(R.string.estimate_time_title_charged));
                estimatedTime.setText(getString(R.string.charged));
                estimatedTime.setTextColor(r.getColor(android.R.color.black));
                break;
        }
    }

    /**
     * Starts the banner slide-out and queues ProlongationActivity on a new Handler after the same
     * 200 ms, so both finish together; the activity gets a colour derived from the current level.
     */
    private final View.OnClickListener btnProlongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WidgetActivity.this, ProlongationActivity.class);
                    intent.putExtra(ProlongationActivity.EXTRA_KEY_BATTERY_COLOR, UIUtils.getColorForBatteryLevel(WidgetActivity.this, currentBatteryLevel));
                    startActivity(intent);
                }
            }, ADMOB_ANIMATION_DURATION);

            if (App.get().needToShowAds()) {
                hideAdView();
            }
        }
    };

    /**
     * Builds the Facebook banner once and reuses it until onPause or hideAdView destroys it and
     * clears the field. When isReserved is false, a load error or any exception thrown while
     * building or loading falls back to AdMob; when true, the failure is left alone. The only call
     * in this class passes false.
     */
    public void showFbAddView(final boolean isReserved) {
        try {
            if (fbAdView == null) {
                fbAdView = new com.facebook.ads.AdView(this
                        , getString(R.string.fb_banner_widget_placement_id)
                        , AdSize.RECTANGLE_HEIGHT_250);
                adsLayout.addView(fbAdView);
            }

            fbAdView.setVisibility(View.VISIBLE);
            // Each call replaces the listener, so only the latest settings take effect.
            fbAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if (!isReserved) {
                        showAdmobView();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Slides the container up from one container height below its place to its
                    // normal position, with the height read when the ad arrives.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(adsLayout, View.TRANSLATION_Y, adsLayout.getHeight(), 0);
                    objectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            fbAdView.setVisibility(View.VISIBLE);
                        }
                    });
                    objectAnimator.setInterpolator(new DecelerateInterpolator());
                    objectAnimator.setDuration(ADMOB_ANIMATION_DURATION);
                    objectAnimator.start();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Each click is reported with the banner's placement id.
                    App.get().getDaggersTracker().sendFbClickEvent(getString(R.string.fb_banner_widget_placement_id));
                }
            });

            fbAdView.loadAd();
        } catch (Exception exception) {
            if (!isReserved) {
                showAdmobView();
            }
        }

    }

    /**
     * Looks up the AdMob view from the layout once and caches it. resume() undoes the pause from
     * onPause or hideAdView before a new request is loaded and the banner is made visible.
     */
    public void showAdmobView() {
        if (adMobView == null) {
            adMobView = (AdView) findViewById(R.id.admob_banner);
        }

        adMobView.resume();

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
        adMobView.setVisibility(View.VISIBLE);

        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // The same slide-up as the Facebook banner, with the same duration and
                // deceleration.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(adsLayout, View.TRANSLATION_Y, adsLayout.getHeight(), 0);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        adMobView.setVisibility(View.VISIBLE);
                    }
                });
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.setDuration(ADMOB_ANIMATION_DURATION);
                objectAnimator.start();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // A click is counted when the ad takes the user out of the app, reported with the
                // ad unit id.
                App.get().getDaggersTracker().sendAdmobClickEvent(adMobView.getAdUnitId());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * Slides the container down by its own height, then hides whichever banners exist once the
     * slide ends: the Facebook one is destroyed, the AdMob one paused.
     */
    public void hideAdView() {
        // Reverses the slide-in: from the normal position to one container height down, with the
        // height read when the hide starts.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(adsLayout, View.TRANSLATION_Y, 0, adsLayout.getHeight());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The banners stay visible while they slide and change only at the end; clearing
                // fbAdView makes the next showFbAddView build a fresh banner, while the paused
                // AdMob view can be resumed.
                if (adMobView != null) {
                    adMobView.setVisibility(View.INVISIBLE);
                    adMobView.pause();
                }
                if (fbAdView != null) {
                    fbAdView.setVisibility(View.INVISIBLE);
                    fbAdView.destroy();
                    adsLayout.removeView(fbAdView);
                    fbAdView = null;
                }
            }
        });
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.setDuration(ADMOB_ANIMATION_DURATION);
        objectAnimator.start();
    }


}
