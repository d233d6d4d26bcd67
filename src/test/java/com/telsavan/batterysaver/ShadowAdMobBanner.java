package com.telsavan.batterysaver;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Counts the ad requests an AdMob banner gets, and those it gets after it was destroyed, which a
 * destroyed banner never serves. robolectric.properties gives it to every test, and instruments
 * com.google.android.gms.ads so that the banner can be shadowed.
 */
@Implements(className = "com.google.android.gms.ads.BaseAdView", isInAndroidSdk = false)
public class ShadowAdMobBanner extends ShadowViewGroup {

    public int loads;
    public int loadsAfterDestroy;
    private boolean destroyed;

    @RealObject
    private ViewGroup banner;

    @Implementation
    protected void destroy() {
        destroyed = true;
        reflector(BannerReflector.class, banner).destroy();
    }

    @Implementation
    protected void loadAd(AdRequest request) {
        loads++;
        if (destroyed) {
            loadsAfterDestroy++;
        }
        reflector(BannerReflector.class, banner).loadAd(request);
    }

    @ForType(className = "com.google.android.gms.ads.BaseAdView")
    interface BannerReflector {
        @Direct
        void destroy();

        @Direct
        void loadAd(AdRequest request);
    }
}
