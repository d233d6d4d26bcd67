/*
 * Shows the battery screen: charge level and charging state, the active energy mode, the predicted
 * time until charged or drained, and a horizontal list of battery-draining apps, plus an AdMob
 * banner and an occasional pro upsell dialog. onViewCreated binds the views and click listeners
 * once per view. Each onStart registers batteryChangedCallBack, seeds currentBatteryLevel and
 * isChargerConnected from the battery data controller, redraws the views and starts a background
 * load of the draining apps. onStop unregisters the callback and sets isFragmentStopped, which the
 * load checks before touching views. onResume advances the pro-popup counters and, when ads are
 * on, reloads the banner that the prolong button slides away.
 */
package com.telsavan.batterysaver.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.ModeController;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.battery.BatteryChangedCallBack;
import com.telsavan.batterysaver.consumption.AppsThatConsume;
import com.telsavan.batterysaver.consumption.DrainApp;
import com.telsavan.batterysaver.prediction.BatteryInfo;
import com.telsavan.batterysaver.ui.pro.PromoProActivity;
import com.telsavan.batterysaver.ui.prolongation.ProlongationActivity;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.ui.view.BatteryLevelViewH;
import com.telsavan.batterysaver.ui.view.PaperButton;
import com.telsavan.batterysaver.ui.view.materialdialog.MaterialDialog;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.UIUtils;

import java.util.ArrayList;

public class BatteryFragment extends Fragment {

    /**
     * Milliseconds, used both as the length of the banner slide animations and as the delay before
     * the prolongation screen opens, so a hide started by the same click can finish first.
     */
    public static final int ADMOB_ANIMATION_DURATION = 200;


    private ImageView chargerConnector, leftWave;
    private BatteryLevelViewH batteryLevelView;
    private TextView energyModeTextView, energyModeLabel, estimatedTime, estimatedTimeTitle;
    private RecyclerView consList;
    private View consProgressBar, consEmptyView, topView, batteryLevelDarkView;

    private PaperButton buttonProlong;
    private AdView adMobView;
    private com.facebook.ads.AdView fbAdView;
    private FrameLayout adsLlayout;

    /**
     * Holds the most recently shown pro dialog so the learn-more button and onDestroyView can
     * dismiss it.
     */
    private MaterialDialog proPopupDialog;

    /**
     * The cast needs the hosting activity to be a BatteryMainActivity; any other host throws
     * ClassCastException on click.
     */
    private final View.OnClickListener btnSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((BatteryMainActivity) getActivity()).navigateTo(DrawerUtils.DRAWER_ITEM_VIEW_ID_ENERGY_MODE);
        }
    };

    private final View.OnClickListener btnConsumptionInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(getActivity(), getString(R.string.consumption_info_text), Toast.LENGTH_SHORT).show();
            EventSender.getInstance().sendInfoClickEvent();
        }
    };
    /**
     * The same list instance is handed to the adapter, so later loads refill it in place and only
     * need notifyDataSetChanged.
     */
    private final ArrayList<DrainApp> consumptionApps = new ArrayList<DrainApp>();
    private ConsumptionAdapter consumptionAdapter;

    /**
     * Whole percent, truncated from the float the controller reports; stays -1 until onStart seeds
     * it.
     */
    private int currentBatteryLevel = -1;
    private boolean isChargerConnected = false;

    /**
     * Registered in onStart and unregistered in onStop, so it only fires while the fragment is
     * started. Each event updates the shared field and then redraws the whole battery view.
     */
    private final BatteryChangedCallBack batteryChangedCallBack = new BatteryChangedCallBack() {
        @Override
        public void chargerConnectivityChanged(boolean isConnected) {
            isChargerConnected = isConnected;
            updateBatteryView();
        }

        @Override
        public void capacityChanged(float currentCapacityInPercents) {
            currentBatteryLevel = (int) currentCapacityInPercents;
            updateBatteryView();
        }

        @Override
        public void predictionChanged(BatteryInfo.RelativeTime relativeTime,BatteryInfo.PredictionUntilWhat untilWhat) {
            updateBatteryLifeTime(untilWhat, relativeTime);
        }
    };

    private final View.OnClickListener proPopupMoreBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventSender.getInstance().sendProPopupMoreClick();

            Intent intent = new Intent(getActivity(), PromoProActivity.class);
            getActivity().startActivity(intent);
            if (proPopupDialog != null) {
                proPopupDialog.dismiss();
            }
        }
    };

    private final View.OnClickListener btnProlongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The delay is applied whether or not ads are shown. getActivity() is checked inside
            // the runnable because the fragment can be detached within those 200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        EventSender.getInstance().sendProlongEvent();
                        Intent intent = new Intent(activity, ProlongationActivity.class);
                        // The color is taken from currentBatteryLevel when the runnable runs, not
                        // when the button was clicked.
                        intent.putExtra(ProlongationActivity.EXTRA_KEY_BATTERY_COLOR, UIUtils.getColorForBatteryLevel
                                (activity, currentBatteryLevel));
                        activity.startActivity(intent);
                    }
                }
            }, ADMOB_ANIMATION_DURATION);

            if (App.get().needToShowAds()) {
                hideAdView();
            }

        }
    };

    /**
     * Set in onStop and cleared in onStart; the consumption task's onPostExecute reads it to drop
     * results that arrive after the screen stopped.
     */
    private boolean isFragmentStopped = false;
    public static final String PREF_KEY_BATTERY_APP_LAUNCH_COUNT = "PRO_POPUP_APP_LAUNCH_COUNT";
    public static final String PREF_KEY_BATTERY_FRAGMENT_LAUNCH_COUNT = "PRO_POPUP_LAUNCH_COUNT";

    /**
     * Passed in the same argument position that BatteryBaseActivity uses for the preference-file
     * name, so the three keys below are stored under this name.
     */
    public static final String PREF_KEY_PRO_POPUP_CATEGORY = "PRO_POPUP_CATEGORY";
    public static final String PREF_KEY_PRO_POPUP_NEED_SHOW = "PRO_POPUP_LAUNCH_SHOW";


    @Override
    public void onStart() {
        super.onStart();

        App.get().getBatteryDataController().registerObserver(batteryChangedCallBack);
        // Reads the controller's current values directly, so the screen is filled in without
        // waiting for the first callback.
        initBatteryValues();
        updateBatteryView();
        updateEnergyModeView();
        // Starts a new background load on every onStart; the list shows the progress bar until it
        // completes.
        updateBatteryConsumptionData();
        isFragmentStopped = false;
        initBatteryLifeTime();
    }

    private void updateBatteryLifeTime(BatteryInfo.PredictionUntilWhat untilWhat,BatteryInfo.RelativeTime relativeTime) {

        // NONE is shown as fully charged with its own text color; any other value not listed
        // leaves both text views unchanged.
        switch (untilWhat){
            case NONE:
                estimatedTimeTitle.setText(getActivity().getString(R.string.estimate_time_title_charged));
                estimatedTime.setText(getActivity().getString(R.string.charged));
                estimatedTime.setTextColor(UIUtils.getColorForAttr(getActivity(),R.attr.fr_battery_estimated_life_time_charged_txt_color));
                break;
            case UNTIL_CHARGED:
                estimatedTimeTitle.setText(getActivity().getString(R.string.estimate_time_title_charging));
                estimatedTime.setText(UIUtils.getEstimatedTimeText(relativeTime));
                estimatedTime.setTextColor(UIUtils.getColorForAttr(getActivity(),R.attr.fr_battery_estimated_life_time_txt_color));
                break;
            case UNTIL_DRAINED:
                estimatedTimeTitle.setText(getActivity().getString(R.string.estimate_time_title_discharging));
                estimatedTime.setText(UIUtils.getEstimatedTimeText(relativeTime));
                estimatedTime.setTextColor(UIUtils.getColorForAttr(getActivity(),R.attr.fr_battery_estimated_life_time_txt_color));
                break;
        }
    }

    private void initBatteryLifeTime() {
        BatteryInfo.PredictionUntilWhat untilWhat = App.get().getBatteryDataController().getUntilWhat();
        BatteryInfo.RelativeTime relativeTime = App.get().getBatteryDataController().getRelativeTime();

        updateBatteryLifeTime(untilWhat, relativeTime);

    }

    @Override
    public void onStop() {
        // Paused, not destroyed: onResume loads the same banner again, and onDestroyView destroys
        // it.
        if (adMobView != null) {
            adMobView.pause();
        }

        // Unregistering here stops callbacks from redrawing views while the fragment is not
        // visible.
        App.get().getBatteryDataController().unregisterObserver(batteryChangedCallBack);
        isFragmentStopped = true;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (adMobView != null) {
            adMobView.destroy();
        }
        // A pro popup still showing would outlive its activity.
        if (proPopupDialog != null) {
            proPopupDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fr_battery, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {

        topView = root.findViewById(R.id.top_view);
        batteryLevelView = (BatteryLevelViewH) root.findViewById(R.id.battery_level_view);
        leftWave = (ImageView) root.findViewById(R.id.left_wave);
        chargerConnector = (ImageView) root.findViewById(R.id.charging_connector);
        energyModeTextView = (TextView) root.findViewById(R.id.energy_mode_value);

        estimatedTime = (TextView) root.findViewById(R.id.estimated_life_time);
        estimatedTimeTitle = (TextView) root.findViewById(R.id.estimated_life_time_title);

        root.findViewById(R.id.btn_switch).setOnClickListener(btnSwitchClickListener);
        consProgressBar = root.findViewById(R.id.consump_progress_bar);
        consList = (RecyclerView) root.findViewById(R.id.consump_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation lays the draining apps out in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        consList.setLayoutManager(linearLayoutManager);
        consEmptyView = root.findViewById(R.id.consump_list_empty_view);
        root.findViewById(R.id.btn_consumption_info).setOnClickListener(btnConsumptionInfoListener);

        buttonProlong = (PaperButton) root.findViewById(R.id.btn_prolong);
        buttonProlong.setOnClickListener(btnProlongClickListener);

        batteryLevelDarkView = root.findViewById(R.id.battery_level_dark);

        energyModeLabel = (TextView) root.findViewById(R.id.tv_energy_mode);

        // Sent once per view creation, not on every onStart or onResume.
        EventSender.getInstance().sendScreen("Battery");
        adsLlayout = (FrameLayout) root.findViewById(R.id.ad_conteiner);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Trace: once the app launch count is at least 2, each resume increments the fragment
        // counter. A stored 9 becomes 10, is reset to 0 and saved, and the need-show flag is set.
        // The popup therefore appears on every tenth qualifying resume.
        if (!App.get().isProVersion()) {
            int appLaunchesCount = PrefUtil.getInt(getActivity(), PREF_KEY_PRO_POPUP_CATEGORY, PREF_KEY_BATTERY_APP_LAUNCH_COUNT, 0);
            if (appLaunchesCount >= 2) {
                int fragmentLaunchesCount = PrefUtil.getInt(getActivity(), PREF_KEY_PRO_POPUP_CATEGORY, PREF_KEY_BATTERY_FRAGMENT_LAUNCH_COUNT, 0);
                fragmentLaunchesCount++;
                if (fragmentLaunchesCount >= 10) {
                    fragmentLaunchesCount = 0;
                    PrefUtil.saveBoolean(getActivity(), PREF_KEY_PRO_POPUP_CATEGORY, PREF_KEY_PRO_POPUP_NEED_SHOW, true);
                }
                PrefUtil.saveInt(getActivity(), PREF_KEY_PRO_POPUP_CATEGORY, PREF_KEY_BATTERY_FRAGMENT_LAUNCH_COUNT, fragmentLaunchesCount);

            }

            if (PrefUtil.getBoolean(getActivity(), PREF_KEY_PRO_POPUP_CATEGORY, PREF_KEY_PRO_POPUP_NEED_SHOW, false)) {
                // The flag is cleared before the dialog is shown, so one set flag yields exactly
                // one popup.
                PrefUtil.saveBoolean(getActivity(), PREF_KEY_PRO_POPUP_CATEGORY, PREF_KEY_PRO_POPUP_NEED_SHOW, false);
                showProPopup(getActivity());
            }

        }

        if (App.get().needToShowAds()) {
            // getView() can be null here if no view exists, and the banner lookup needs the root
            // view.
            if (getView() != null)
                showAdmobView(getView());
        }
    }

    /**
     * Called on every onResume. The banner view is looked up once and cached. resume() balances
     * the pause() from onStop or hideAdView. A fresh request is loaded each time, and each call
     * replaces the previous listener.
     */
    public void showAdmobView(View root) {
        if (adMobView == null) {
            adMobView = (AdView) root.findViewById(R.id.admob_banner);
        }

        adMobView.resume();
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
        adMobView.setVisibility(View.VISIBLE);

        adMobView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Slides the ad container up from one banner height below its resting position to
                // 0 once an ad has arrived.
                ObjectAnimator showAnimator = ObjectAnimator.ofFloat(adsLlayout, View.TRANSLATION_Y, adMobView.getHeight(),
                        0);

                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        adMobView.setVisibility(View.VISIBLE);
                    }
                });
                showAnimator.setInterpolator(new DecelerateInterpolator());
                showAnimator.setDuration(ADMOB_ANIMATION_DURATION);
                showAnimator.start();

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app from a banner is reported as an ad click, tagged with the
                // banner's ad unit id.
                App.get().getDaggersTracker().sendAdmobClickEvent(adMobView.getAdUnitId());
            }
        });
    }

    /**
     * Slides the container down by its own height, then hides and pauses the banner. adMobView
     * can be null if no ad was ever shown; adsLlayout must already be set by onViewCreated.
     */
    public void hideAdView() {
        // The animation always starts from translation 0, whatever the container's current offset.
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(adsLlayout, View.TRANSLATION_Y, 0, adsLlayout.getHeight());
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (adMobView != null) {
                    adMobView.setVisibility(View.INVISIBLE);
                    adMobView.pause();
                }
            }
        });
        hideAnimator.setInterpolator(new AccelerateInterpolator());
        hideAnimator.setDuration(ADMOB_ANIMATION_DURATION);
        hideAnimator.start();

    }

    private void initBatteryValues() {

        // The cast truncates the level, for example 57.9 becomes 57, matching capacityChanged.
        currentBatteryLevel = (int) App.get().getBatteryDataController().getCurrentLevel();
        isChargerConnected = App.get().getBatteryDataController().isChargerConnected();
    }

    private void updateBatteryView() {

        if (batteryLevelView != null) {
            batteryLevelView.setBatteryLevel(currentBatteryLevel);
            batteryLevelView.setIsCharging(isChargerConnected);
            batteryLevelView.invalidate();
        }
        if (topView != null) {
            // Light theme: the top view takes the level color. Dark theme: the top view keeps a
            // theme color, a separate strip takes the level color, and the prolong button changes
            // color. batteryLevelDarkView and buttonProlong are not null-checked; they are bound
            // in the same onViewCreated as topView.
            if (UIUtils.getCurrentTheme(getActivity()) == UIUtils.LIGHT_THEME) {
                topView.setBackgroundColor(UIUtils.getColorForBatteryLevel(getActivity(), currentBatteryLevel));
            } else {
                topView.setBackgroundColor(UIUtils.getColorForAttr(getActivity(), R.attr.fr_battery_topview_color));
                batteryLevelDarkView.setBackgroundColor(UIUtils.getColorForBatteryLevel(getActivity(), currentBatteryLevel));
                // Levels above 70 up to 100 use the bg_red_prolong_color_dark resource. For
                // example, 85 takes that color, while 70 falls back to the theme attribute.
                if (currentBatteryLevel <= 100f && currentBatteryLevel > 70f) {
                    buttonProlong.setColor(getResources().getColor(R.color.bg_red_prolong_color_dark));
                } else {
                    buttonProlong.setColor(UIUtils.getColorForAttr(getActivity(), R.attr.fr_battery_btn_prolong_bg_color));
                }
            }
        }
        if (chargerConnector != null) {
            // The connector and the wave are shown one at a time: the connector while charging,
            // the wave otherwise.
            chargerConnector.setVisibility(isChargerConnected ? View.VISIBLE : View.GONE);
        }
        if (leftWave != null) {
            leftWave.setVisibility(isChargerConnected ? View.GONE : View.VISIBLE);
        }
    }

    private void updateEnergyModeView() {
        if (energyModeTextView != null) {
            // In AUTO mode the label switches to the auto text and the value names the mode AUTO
            // has actually selected. energyModeLabel is bound together with energyModeTextView, so
            // one null check covers both.
            if (ModeController.getCurrentMode(getActivity()) == ModeController.BatteryMode.AUTO) {
                energyModeLabel.setText(R.string.auto_label);
                energyModeTextView.setText(ModeController.getCurrentRealMode(getActivity()).getNameStrId());
            } else {
                energyModeLabel.setText(R.string.energy_mode);
                energyModeTextView.setText(ModeController.getCurrentMode(getActivity()).getNameStrId());
            }
        }
    }

    private void updateBatteryConsumptionData() {
        if (consList != null && consProgressBar != null) {
            new AsyncTask<Void, Void, ArrayList<DrainApp>>() {
                @Override
                protected void onPreExecute() {
                    // Only the spinner is visible while loading, so an earlier list or empty view
                    // does not linger.
                    consProgressBar.setVisibility(View.VISIBLE);
                    consList.setVisibility(View.GONE);
                    consEmptyView.setVisibility(View.GONE);
                }

                @Override
                protected ArrayList<DrainApp> doInBackground(Void... params) {
                    return AppsThatConsume.getDrainedApps(getActivity());
                }

                @Override
                protected void onPostExecute(ArrayList<DrainApp> drainApps) {
                    // Returning here leaves the spinner visible and the results unused until the
                    // next onStart starts a new load.
                    if (isFragmentStopped) {
                        return;
                    }
                    consProgressBar.setVisibility(View.GONE);
                    // A null or empty result shows the empty view instead of the list.
                    if (drainApps != null && drainApps.size() > 0) {
                        consumptionApps.clear();
                        consumptionApps.addAll(drainApps);
                        // The adapter is created on the first non-empty load. Later loads reuse it
                        // and only notify it, because the list it wraps has been refilled in
                        // place.
                        if (consumptionAdapter == null) {
                            consumptionAdapter = new ConsumptionAdapter(getActivity(),
                                    consumptionApps);
                            consList.setAdapter(consumptionAdapter);

                        } else {
                            consumptionAdapter.notifyDataSetChanged();
                            consList.invalidateItemDecorations();
                        }
                        consList.setVisibility(View.VISIBLE);
                    } else {
                        consEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        }
    }

    /**
     * Each call builds a new dialog and overwrites proPopupDialog, so only the latest dialog can
     * be dismissed through this field.
     */
    public void showProPopup(Activity activity) {
        View customView = View.inflate(activity, R.layout.layout_pro_popup, null);
        customView.findViewById(R.id.btn_learn_more).setOnClickListener(proPopupMoreBtnListener);
        proPopupDialog = new MaterialDialog(activity);
        proPopupDialog.setView(customView);
        EventSender.getInstance().sendProPopupShow();
        proPopupDialog.show();
    }
}
