/*
 * Shows a banner ad on a screen when the app says ads are needed, choosing between a Facebook
 * banner and an AdMob view already in the layout. The Facebook route is used only when the
 * Facebook app is installed. Its banner is created in code and added to a FrameLayout container. A
 * load error, or any exception while setting it up, falls back to the AdMob view unless the screen
 * is marked reserved. Both routes slide the banner into place once it loads and report clicks to
 * the app's tracker.
 */
package com.telsavan.batterysaver.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.telsavan.batterysaver.App;

import taltelio.ads.utils.CommonUtils;

public class AdsBannerManager {

    /**
     * Length in milliseconds of the slide-in animation, shared by the Facebook and AdMob banners.
     */
    public static final int ADMOB_ANIMATION_DURATION = 200;

    /**
     * Does nothing when no ads are needed. The container id is used only on the Facebook route,
     * and the AdMob id on the AdMob route or as the fallback; isReserved=true suppresses that
     * fallback.
     */
    public static void showAdsBannerIfNedded(Context context, View rootView, int adsContainerLayoutId, int admobViewLayoutId,
                                             String facebookBannerId, String facebookBannerTrackId, AdSize facebookBannerSize,
                                             boolean isReserved) {
        if (App.get().needToShowAds()) {
            if (CommonUtils.isFacebookInstalled(context)) {
                showFbAddView(context, rootView, adsContainerLayoutId, isReserved, facebookBannerId, facebookBannerTrackId,
                        facebookBannerSize, admobViewLayoutId);
            } else {
                showAdmobView(rootView, admobViewLayoutId);
            }
        }
    }

    private static void showFbAddView(Context context, View rootView, int adsContainerLayoutId, boolean isReserved,
                                      String facebookBannerId, String facebookBannerTrackId, AdSize facebookBannerSize,
                                      final int admobViewLayoutId) {
        try {
            // Any exception from here through loadAd lands in the catch below and triggers the
            // same fallback as a load error. This includes a missing container, which gives a null
            // from findViewById, or a wrong view type in the cast.
            final com.facebook.ads.AdView fbAdView = new com.facebook.ads.AdView(context, facebookBannerId, facebookBannerSize);
            FrameLayout layout = (FrameLayout) rootView.findViewById(adsContainerLayoutId);
            layout.addView(fbAdView);
            fbAdView.setVisibility(View.VISIBLE);
            fbAdView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    //if screen reserved we don't show AdMob Ad
                    if (!isReserved) {
                        showAdmobView(rootView, admobViewLayoutId);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Slides the banner up from one view height below its place; for a
                    // 50-pixel-high banner, translationY runs from 50 to 0 over 200 ms, easing
                    // out.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(fbAdView, View.TRANSLATION_Y, fbAdView.getHeight(), 0);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            fbAdView.setVisibility(View.VISIBLE);
                        }
                    });
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setDuration(ADMOB_ANIMATION_DURATION);
                    animator.start();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Clicks are reported with the tracking id, not with the placement id.
                    App.get().getDaggersTracker().sendFbClickEvent(facebookBannerTrackId);
                }
            });

            fbAdView.loadAd();
        } catch (Exception e) {
            //if screen reserved we don't show AdMob Ad
            if (!isReserved) {
                showAdmobView(rootView, admobViewLayoutId);
            }
        }
    }

    private static void showAdmobView(View rootView, int admobViewLayoutId) {
        // The AdMob view must already exist under this id in rootView's layout, and exceptions
        // here are not caught in this method.
        final com.google.android.gms.ads.AdView adMobView = ((com.google.android.gms.ads.AdView) rootView.findViewById
                (admobViewLayoutId));
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
        adMobView.setVisibility(View.VISIBLE);
        adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(adMobView, View.TRANSLATION_Y, adMobView.getHeight(), 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        adMobView.setVisibility(View.VISIBLE);
                    }
                });
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(ADMOB_ANIMATION_DURATION);
                animator.start();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // A click is reported when the ad sends the user out of the app, keyed by the
                // view's ad unit id.
                App.get().getDaggersTracker().sendAdmobClickEvent(adMobView.getAdUnitId());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }
}
