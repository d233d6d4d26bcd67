/*
 * Runs the screen shown after a prolongation run finishes. When the view is created it starts
 * entrance animations on the host toolbar, two wave views, the root background and the switch-mode
 * button, then decides whether to offer a rate-us dialog. Ads follow the lifecycle. onAttach
 * counts visits and, from the second counted visit, loads a Facebook interstitial that falls back
 * to a Google one on error. onStart loads a banner and onStop destroys the banners. The
 * interstitial and rating counters live in shared preferences, so each visit reads, increments and
 * writes them back.
 */
package com.telsavan.batterysaver.ui.prolongation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.Config;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.ui.sidebar.DrawerUtils;
import com.telsavan.batterysaver.ui.view.PaperButton;
import com.telsavan.batterysaver.ui.view.materialdialog.MaterialDialog;
import com.telsavan.batterysaver.utils.PrefUtil;
import com.telsavan.batterysaver.utils.UIUtils;
import com.telsavan.batterysaver.utils.Utils;

import taltelio.ads.utils.CommonUtils;


/**
 * Must be hosted by a ProlongationActivity, because animateToolbar casts getActivity() to that
 * type to reach its toolbar and support action bar.
 */
public class ProlongationResultFragment extends Fragment {
    public static final String TAG = ProlongationResultFragment.class.getSimpleName();

    /**
     * Durations are in milliseconds. The waves and the toolbar reuse the button duration, so the
     * three entrance animations start and end together.
     */
    public static final int BTN_SCALE_ANIMATION_DURATION = 700;
    public static final int WAVES_SCALE_ANIMATION_DURATION = BTN_SCALE_ANIMATION_DURATION;
    public static final int TOOLBAR_ANIMATION_DURATION = BTN_SCALE_ANIMATION_DURATION;
    public static final int ADMOB_ANIMATION_DURATION = 200;


    private com.facebook.ads.AdView fbAdView;
    private InterstitialAd fbInterstitialAd;
    private AdView adMobView;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    //display an interstitial ADS
    private int adShowCurrentCount;

    //display a rating dialog preferences
    private int rateShowCurrentCount;
    /**
     * The interstitial counter is stored in the Config.PREFERENCE_NAME file, while the four rating
     * keys below use their own preferences file named by PREF_RATING_NAME.
     */
    private static final String PREF_KEY_INTERSTITIAL_SHOWN_COUNT = "INTERSTITIAL_SHOWN_COUNT";
    private static final String PREF_KEY_RATING_SHOWN_COUNT = "count";
    private static final String PREF_RATING_NAME = "rating";
    private static final String PREF_KEY_RATING_IS_RATED = "isRated";
    private static final String PREF_KEY_RATING_SHOWN_WEEK = "week";
    private MaterialDialog rateUsDialog;

    /**
     * Opens the main activity on the energy-mode drawer item. With FLAG_ACTIVITY_CLEAR_TOP, any
     * activities above an existing main activity are cleared. The host is then finished so that
     * Back does not return to this result screen.
     */
    private View.OnClickListener btnSwitchEnergyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), BatteryMainActivity.class);
            intent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, DrawerUtils.DRAWER_ITEM_VIEW_ID_ENERGY_MODE);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_prolongation_result, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // The cast requires the layout's btn_switch_energy_mode view to be a PaperButton; any
        // other type throws ClassCastException here.
        final PaperButton btnSwitchMode = ((PaperButton) view.findViewById(R.id.btn_switch_energy_mode));
        btnSwitchMode.setOnClickListener(btnSwitchEnergyListener);

        // All four animations are started in the same frame. ratingDialog runs here rather than in
        // onAttach because showRatingDialog needs getView() to find the dialog background, and the
        // view is already set when onViewCreated runs.
        EventSender.getInstance().sendScreen("Prolongation complete");
        animateToolbar();
        animateWaves(view);
        animateBackgroundColor(view);
        animateSwitchModesBtn(btnSwitchMode);
        ratingDialog();
    }

    /**
     * The button widens from 20% to full width while fading in over 700 ms. Its label is cleared
     * at the start and restored at the end so the text is not drawn squashed during the scale. The
     * isAdded checks stop getString from being called after detach, where it would throw.
     */
    private void animateSwitchModesBtn(final PaperButton btnSwitchMode) {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(btnSwitchMode, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(btnSwitchMode, View.ALPHA, 0f, 1f)
        );
        set.setDuration(BTN_SCALE_ANIMATION_DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!isAdded())
                    return;

                btnSwitchMode.setText("");
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAdded())
                    return;

                btnSwitchMode.setText(getString(R.string.switch_energy_mode));
            }
        });

        set.start();
    }

    /**
     * The "backgroundColor" property name makes ObjectAnimator call setBackgroundColor on
     * root_container through reflection. ArgbEvaluator blends alpha, red, green and blue
     * separately; plain int interpolation of the packed colour would pass through unrelated
     * colours. The update listener redraws the view on each frame and does nothing once the
     * fragment is detached.
     */
    private void animateBackgroundColor(View view) {
        final View colorAnimationView = view.findViewById(R.id.root_container);
        ValueAnimator colorAnim = ObjectAnimator.ofInt(colorAnimationView, "backgroundColor",
                getStartBgColor(), getEndBgColor());
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setDuration(1000);

        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isAdded())
                    return;

                if (colorAnimationView != null) {
                    colorAnimationView.invalidate();
                }
            }


        });

        colorAnim.start();
    }

    /**
     * Resolves the theme attribute with reference following enabled, so data holds the final
     * colour value. If the theme lacks the attribute, resolveAttribute returns false and data
     * keeps TypedValue's default of 0, which is fully transparent.
     */
    private int getStartBgColor() {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.fr_prolongation_result_start_bg_color,
                typedValue, true);

        return typedValue.data;
    }

    /**
     * Same lookup as getStartBgColor, but for the colour the background settles on.
     */
    private int getEndBgColor() {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.fr_prolongation_result_bg_color,
                typedValue, true);

        return typedValue.data;
    }

    /**
     * Three keyframes are spread evenly over 700 ms. Each wave grows from 40% height to a 150%
     * overshoot at about the 350 ms mark, then settles at 100%. Over the same span alpha goes 0,
     * 0.5, 1.
     */
    private void animateWaves(View view) {
        final View leftWave = view.findViewById(R.id.left_wave);
        final View rightWave = view.findViewById(R.id.right_wave);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(
                ObjectAnimator.ofFloat(leftWave, View.SCALE_Y, 0.4f, 1.5f, 1.0f),
                ObjectAnimator.ofFloat(rightWave, View.SCALE_Y, 0.4f, 1.5f, 1.0f),
                ObjectAnimator.ofFloat(leftWave, View.ALPHA, 0.0f, 0.5f, 1f),
                ObjectAnimator.ofFloat(rightWave, View.ALPHA, 0.0f, 0.5f, 1f));
        set.setDuration(WAVES_SCALE_ANIMATION_DURATION);
        set.start();
    }

    /**
     * Four keyframes over 700 ms give three segments of about 233 ms each. First the toolbar
     * slides up by its height while fading out. Next, with alpha at 0, it jumps from above to
     * below its slot. Finally it slides back up while fading in. If the toolbar has not been laid
     * out yet, getHeight is 0 and only the fade is visible.
     */
    private void animateToolbar() {
        final ProlongationActivity activity = ((ProlongationActivity) getActivity());
        View toolbar = activity.getToolbarView();
        if (toolbar != null) {
            final float toolbarHeight = toolbar.getHeight();
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.playTogether(ObjectAnimator.ofFloat(toolbar, View.ALPHA, 1.0f, 0.0f, 0.0f, 1.0f),
                    ObjectAnimator.ofFloat(toolbar, View.TRANSLATION_Y, 0.0f, -toolbarHeight,
                            toolbarHeight, 0.0f)
            );

            set.setDuration(TOOLBAR_ANIMATION_DURATION);
            set.start();
        }
        // The Handler binds to the looper of the creating thread, the main thread here. The title
        // and back arrow are swapped at 350 ms, during the middle segment when the toolbar is
        // invisible, so the change is not seen. The isAdded check skips the swap if the fragment
        // has been removed by then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                activity.getSupportActionBar().setTitle(R.string.prolongation_screen_result_title);
                activity.getSupportActionBar().setHomeAsUpIndicator(
                        UIUtils.getDrawableIdForAttr(activity, R.attr.navdrawer_ic_arrow_back));
            }
        }, TOOLBAR_ANIMATION_DURATION / 2);
    }

    /**
     * Runs before the view exists, so an interstitial starts loading while the screen animates.
     * Example: a stored 0 becomes 1, no ad is loaded and 1 is saved. On the next visit 1 becomes
     * 2, which is greater than 1, so the Facebook interstitial loads and 2 is saved. Only a
     * displayed interstitial resets the count to 0, so after failed loads every later visit tries
     * again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // display an interstitial ads.
        if (App.get().needToShowAds()) {
            adShowCurrentCount = PrefUtil.getInt(activity, Config.PREFERENCE_NAME,
                    PREF_KEY_INTERSTITIAL_SHOWN_COUNT, 0);
            adShowCurrentCount++;
            if (adShowCurrentCount > 1) {
                initFbInterstitial(activity);
            }
            PrefUtil.saveInt(activity, Config.PREFERENCE_NAME, PREF_KEY_INTERSTITIAL_SHOWN_COUNT,
                    adShowCurrentCount);
        }
    }

    /**
     * Does nothing once the user has tapped the positive button. Otherwise the count rises once
     * per visit, and the dialog opens when it passes 2: stored 0, 1 and 2 become 1, 2 and 3, and
     * the third visit shows it and saves 0. The shown code stores only 6 as the week value. That
     * gives weekDifference 0, so the same count rule applies as when no week is stored.
     */
    public void ratingDialog() {
        boolean isRated = PrefUtil.getBoolean(getActivity(), PREF_RATING_NAME, PREF_KEY_RATING_IS_RATED, false);
        if (!isRated) {
            rateShowCurrentCount = PrefUtil.getInt(getActivity(), PREF_RATING_NAME,
                    PREF_KEY_RATING_SHOWN_COUNT, 0);
            rateShowCurrentCount++;

            int storedWeek = PrefUtil.
                    getInt(getActivity(), PREF_RATING_NAME,
                            PREF_KEY_RATING_SHOWN_WEEK, -1);

            if (storedWeek != -1) {
                int weekDifference = 6 - storedWeek;
                if (weekDifference >= 0) {
                    if (rateShowCurrentCount > 2) {
                        rateShowCurrentCount = 0;
                        showRatingDialog();
                    }
                }


            } else {
                if (rateShowCurrentCount > 2) {
                    rateShowCurrentCount = 0;
                    showRatingDialog();
                }
            }
            PrefUtil.saveInt(getActivity(), PREF_RATING_NAME, PREF_KEY_RATING_SHOWN_COUNT, rateShowCurrentCount);
        }
    }

    /**
     * dialog_background is shown as a backdrop behind the dialog. The dismiss listener hides it,
     * and both buttons go through dismiss. The positive button opens this app's store page and
     * records that the user rated, which turns off ratingDialog for good. The negative button
     * stores the week value 6.
     */
    private void showRatingDialog() {
        View customView = View.inflate(getActivity(), R.layout.dialog_rate_five_stars, null);

        final View dialogBackground = getView().findViewById(R.id.dialog_background);

        rateUsDialog = new MaterialDialog(getActivity())
                .setView(customView)
                .setPositiveButton(getString(R.string.rate_positive_btn), getResources().getColor(R.color.tc_btn_switch_mode), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateUsDialog.dismiss();
                        EventSender.getInstance().sendRatingPopupClick();
                        Utils.goToPlayStore(getActivity(), getActivity().getPackageName());
                        PrefUtil.saveBoolean(getActivity(), PREF_RATING_NAME, PREF_KEY_RATING_IS_RATED, true);
                    }
                })
                .setNegativeButton(getString(R.string.rate_negative_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateUsDialog.dismiss();
                        EventSender.getInstance().sendRatingPopupClickLater();

                        PrefUtil.saveInt(getActivity(), PREF_RATING_NAME, PREF_KEY_RATING_SHOWN_WEEK, 6);
                    }
                });

        rateUsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogBackground.setVisibility(View.GONE);
            }
        });

        EventSender.getInstance().sendRatingPopupShow();
        rateShowCurrentCount = 0;
        dialogBackground.setVisibility(View.VISIBLE);
        rateUsDialog.show();
    }

    /**
     * The banner is created once per fragment instance and kept in the field, but it is added to
     * the container on each call. Passing isReserved as false makes this the primary attempt: a
     * load error or any exception thrown during setup falls back to an AdMob banner. On load, the
     * banner slides up from its own height to its resting place over 200 ms.
     */
    public void showFbAddView(final View root, final boolean isReserved) {
        try {
            if (fbAdView == null) {
                fbAdView = new com.facebook.ads.AdView(getActivity(),
                        getActivity().getString(R.string.fb_banner_prolongation_placement_id),
                        AdSize.RECTANGLE_HEIGHT_250);
            }
            final FrameLayout layout = (FrameLayout)root.findViewById(R.id.ad_conteiner);
            layout.addView(fbAdView);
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
                    ObjectAnimator addAnimator = ObjectAnimator.ofFloat(fbAdView,
                            View.TRANSLATION_Y,
                            fbAdView.getHeight(), 0f);

                    addAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            fbAdView.setVisibility(View.VISIBLE);
                        }
                    });
                    addAnimator.setInterpolator(new DecelerateInterpolator());
                    addAnimator.setDuration(ADMOB_ANIMATION_DURATION);
                    addAnimator.start();
                }

                // Reports the banner placement id to the click tracker.
                @Override
                public void onAdClicked(Ad ad) {
                    App.get().getDaggersTracker().sendFbClickEvent(getActivity()
                            .getString(R.string.fb_banner_prolongation_placement_id));
                }
            });

            fbAdView.loadAd();
        } catch (Exception e) {
            if (!isReserved) {
                showAdmobView(root);
            }
        }
    }

    /**
     * The banner view comes from the layout and is looked up only on the first call. On load it
     * plays the same 200 ms slide-up as the Facebook banner. A click is reported when the ad sends
     * the user out of the app.
     */
    public void showAdmobView(final View root) {
        if (adMobView == null) {
            adMobView = (AdView)root.findViewById(R.id.admob_banner);
        }

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adMobView.loadAd(adRequest);

        adMobView.setVisibility(View.VISIBLE);
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                ObjectAnimator addAnimator = ObjectAnimator.ofFloat(adMobView,
                        View.TRANSLATION_Y,
                        adMobView.getHeight(), 0f);

                addAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        adMobView.setVisibility(View.VISIBLE);
                    }
                });
                addAnimator.setInterpolator(new DecelerateInterpolator());
                addAnimator.setDuration(ADMOB_ANIMATION_DURATION);
                addAnimator.start();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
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
     * The context is the Activity passed to onAttach. The chain is: load, then display as soon as
     * it loads if the fragment is still attached. On error, the failed ad is destroyed and a
     * Google interstitial is tried, but only while the fragment is still attached.
     */
    public void initFbInterstitial(final Context context) {
        fbInterstitialAd = new InterstitialAd(context,
                getString(R.string.fb_interstitial_prolongation_done_placement_id));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                ad.destroy();
                if (isAdded()) {
                    initGoogleInterstitial(context);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (isAdded()) {
                    displayFbInterstitial(context);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                App.get().getDaggersTracker().sendFbClickEvent(getActivity()
                        .getString(R.string.fb_interstitial_prolongation_done_placement_id));
            }
        });
        fbInterstitialAd.loadAd();
    }

    /**
     * Uses the application context for the ad object. The ad is shown directly from the load
     * callback, again only while the fragment is attached.
     */
    public void initGoogleInterstitial(final Context context) {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_prolongation_done_placement_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (isAdded()) {
                    displayGoogleInterstitial(context);
                }
            }
        });
    }

    /**
     * Display google's ads interstitial
     */
    public void displayGoogleInterstitial(final Context context) {
        // Shows the ad only if it has loaded. Before showing, the load listener is replaced with
        // one that reports the ad unit on open. Showing resets the persisted interstitial count to
        // 0, so the next interstitial needs two more visits.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdOpened() {
                    App.get().getDaggersTracker().sendAdmobClickEvent(interstitialAd.getAdUnitId());
                }
            });
            interstitialAd.show();

            adShowCurrentCount = 0;
            PrefUtil.saveInt(context, Config.PREFERENCE_NAME, PREF_KEY_INTERSTITIAL_SHOWN_COUNT, adShowCurrentCount);
        }
    }

    /**
     * Display Facebook network's ads interstitial
     */
    public void displayFbInterstitial(final Context context) {
        // Shows the Facebook interstitial only if it has loaded, then resets the persisted count
        // to 0, just as displayGoogleInterstitial does.
        if (fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();

            adShowCurrentCount = 0;
            PrefUtil.saveInt(context, Config.PREFERENCE_NAME, PREF_KEY_INTERSTITIAL_SHOWN_COUNT, adShowCurrentCount);
        }
    }

    private boolean isFragmentStopped;
    public boolean onFragmentBackPressed() {
        return false;
    }

    /**
     * The banner network is chosen on each start: the Facebook banner when the Facebook app is
     * installed, with AdMob as its fallback; otherwise AdMob directly.
     */
    @Override
    public void onStart() {
        super.onStart();
        isFragmentStopped = false;
        if (App.get().needToShowAds()) {
            if (CommonUtils.isFacebookInstalled(getActivity())) {
                showFbAddView(getView(), false);
            } else {
                showAdmobView(getView());
            }
        }
    }

    /**
     * Both banners are destroyed before super.onStop, but the fields keep their references, so a
     * later onStart reuses these same objects.
     */
    @Override
    public void onStop() {
        if (fbAdView != null) fbAdView.destroy();
        if (adMobView != null) adMobView.destroy();
        isFragmentStopped = true;
        super.onStop();
    }

    private boolean isFragmentStopped() {
        return isFragmentStopped;
    }
}
