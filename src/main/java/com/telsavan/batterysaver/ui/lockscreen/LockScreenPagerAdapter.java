/*
 * Provides the lock screen's three pages: a transparent view at each side and an inflated battery
 * layout in the middle. When the middle page is built it keeps references to its battery and text
 * views and fills them from BatteryDataController. After that the activity's setters update those
 * same views, and until they exist the setters skip them. When ads are enabled the middle page
 * shows a Facebook banner if that app is installed and an AdMob banner otherwise; a Facebook error
 * or exception falls back to AdMob unless isReserved is set. Either banner slides up into place
 * once loaded.
 */
package com.telsavan.batterysaver.ui.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.battery.BatteryDataController;
import com.telsavan.batterysaver.prediction.BatteryInfo;
import com.telsavan.batterysaver.ui.view.BatteryLevelViewV;
import com.telsavan.batterysaver.utils.UIUtils;

import taltelio.ads.utils.CommonUtils;

public class LockScreenPagerAdapter extends PagerAdapter {

    /**
     * Length of the banner slide-in animation in milliseconds, used for both ad networks.
     */
    public static final int ADMOB_ANIMATION_DURATION = 200;

    /**
     * These three stay null until the middle page is inflated, and the setters check for that.
     */
    private BatteryLevelViewV batteryLevelView;
    private TextView estimatedTime;
    private TextView estimatedTimeTitle;
    /**
     * Stored even when no views exist yet, because it decides the color of the estimate texts.
     */
    private float currentBatteryLevel = 0f;

    @Override
    public int getCount() {
        // The count is fixed, so the pager only asks for positions 0, 1 and 2.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        Context context = container.getContext();
        switch (position) {
            case 0:
                view = getTransparentView(context);
                break;
            case 1:
                view = initLockScreenView(context);
                break;
            case 2:
                view = getTransparentView(context);
                break;
        }
        container.addView(view);
        return view;
    }

    private View initLockScreenView(Context context) {
        // Inflated without a parent; instantiateItem then adds it to the container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_lock_screen, null);
        batteryLevelView = (BatteryLevelViewV) view.findViewById(R.id.battery_level_view);
        estimatedTime = (TextView) view.findViewById(R.id.text_estimate_time);
        estimatedTimeTitle = (TextView) view.findViewById(R.id.text_estimate_time_title);

        BatteryDataController batteryDataController = App.get().getBatteryDataController();
        // The level is set before the estimate so the text colors use the real level and not the
        // initial 0.
        setBatteryLevel(batteryDataController.getCurrentLevel());
        setIsBatteryCharging(batteryDataController.isChargerConnected());
        updateEstimatedTime(batteryDataController.getUntilWhat(),
                batteryDataController.getRelativeTime());
        if (App.get().needToShowAds()) {
            if (CommonUtils.isFacebookInstalled(context)) {
                // isReserved is false here, so a Facebook failure falls back to the AdMob banner.
                showFbAddView(view, false, context);
            } else {
                showAdmobView(view);
            }
        }
        return view;
    }

    private View getTransparentView(Context context) {
        View view = new View(context);
        // The side pages draw nothing; landing on one is what makes the activity finish.
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fields still refer to the removed middle page's views until it is inflated again.
        container.removeView((View) object);
    }

    /**
     * When isReserved is true, errors are swallowed and no AdMob fallback is shown.
     */
    public void showFbAddView(final View root, final boolean isReserved,
                              final Context context) {
        try {
            final FrameLayout adsLlayout = (FrameLayout) root.findViewById(R.id.ad_conteiner);
            final AdView fbAdView = new AdView(context,
                    context.getString(R.string.fb_banner_lockscreen_placement_id),
                    AdSize.BANNER_HEIGHT_50);
            adsLlayout.addView(fbAdView);
            fbAdView.setVisibility(View.VISIBLE);
            fbAdView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if (!isReserved) {
                        showAdmobView(root);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Moves the container from the banner's height down to 0, so it slides up from
                    // its final position.
                    ObjectAnimator animation = ObjectAnimator.ofFloat(adsLlayout, View.TRANSLATION_Y,
                            fbAdView.getHeight(), 0f);
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            fbAdView.setVisibility(View.VISIBLE);
                        }
                    });
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(ADMOB_ANIMATION_DURATION);
                    animation.start();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // A click is reported with the same placement id used to create the banner.
                    App.get().getDaggersTracker().sendFbClickEvent(
                            context.getString(R.string.fb_banner_lockscreen_placement_id));
                }

            });
            fbAdView.loadAd();
        } catch (Exception ex) {
            // Any exception while building or loading the Facebook banner is handled like a load
            // error.
            if (!isReserved) {
                showAdmobView(root);
            }
        }
    }

    public void showAdmobView(final View root) {

        final com.google.android.gms.ads.AdView adView =
                (com.google.android.gms.ads.AdView) root.findViewById(R.id.admob_banner);
        // A default request built without extra options.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Unlike the Facebook case, the AdMob view itself is moved and shown when the
                // animation starts.
                ObjectAnimator animation = ObjectAnimator.ofFloat(adView, View.TRANSLATION_Y,
                        adView.getHeight(), 0f);
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setDuration(ADMOB_ANIMATION_DURATION);
                animation.start();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app through the ad is reported as a click, keyed by the ad unit id.
                App.get().getDaggersTracker().sendAdmobClickEvent(adView.getAdUnitId());
            }
        });
    }

    public void setBatteryLevel(float level) {
        currentBatteryLevel = level;
        if (batteryLevelView != null) {
            batteryLevelView.setBatteryLevel(level);
            // Forces a redraw so the new level is shown.
            batteryLevelView.invalidate();
        }
    }

    public void setIsBatteryCharging(boolean isBatteryCharging) {
        if (batteryLevelView != null) {
            batteryLevelView.setIsCharging(isBatteryCharging);
            batteryLevelView.invalidate();
        }
    }

    public void updateEstimatedTime(BatteryInfo.PredictionUntilWhat untilWhat,
                                    BatteryInfo.RelativeTime time) {
        // Nothing changes until both prediction values arrive and the middle page exists.
        if (untilWhat != null && time != null && estimatedTimeTitle != null && estimatedTime != null) {
            // UNTIL_CHARGED shows the formatted remaining time and NONE shows the charged text;
            // any other value leaves the texts unchanged but still recolors them.
            switch (untilWhat) {
                case UNTIL_CHARGED:
                    estimatedTimeTitle.setText(estimatedTimeTitle.getContext().getString(R.string.estimate_time_title_lock_screen));
                    estimatedTime.setText(UIUtils.getEstimatedTimeText(time));
                    break;
                case NONE:
                    estimatedTimeTitle.setText(estimatedTimeTitle.getContext().getString(R.string.estimate_time_title_charged));
                    estimatedTime.setText(estimatedTimeTitle.getContext().getString(R.string.charged));
                    break;

            }
            // The color comes from the last stored level, so after setBatteryLevel(15f) both texts
            // take the color for 15.
            estimatedTime.setTextColor(UIUtils.getColorForBatteryLevel(estimatedTime.getContext(), currentBatteryLevel));
            estimatedTimeTitle.setTextColor(UIUtils.getColorForBatteryLevel(estimatedTime.getContext(), currentBatteryLevel));
        }
    }
}
