package ixvirix.tracksdk;

import android.content.Context;
import android.text.TextUtils;

import ixvirix.tracksdk.util.PrefUtil;

/**
 * Records the install referrer and the ad clicks in the tracker's own preferences file, one file
 * per product. Built before App.get() is set, so it keeps the context it is given.
 */
public class DaggersTracker {
    public static final String PREF_TRACKER = "tracksdk";
    public static final String KEY_REFERRER = "referrer";
    public static final String KEY_FB_CLICKS = "fb_clicks";
    public static final String KEY_ADMOB_CLICKS = "admob_clicks";

    private final Context context;
    private final String prefName;

    public DaggersTracker(Context context, TrackSdkConfig config) {
        this.context = context;
        this.prefName = PREF_TRACKER + "_" + config.getProduct().name();
    }

    public void setReferrer(String referrer) {
        PrefUtil.saveString(context, prefName, KEY_REFERRER, referrer);
    }

    public void sendFbClickEvent(String placementId) {
        addClick(KEY_FB_CLICKS, placementId);
    }

    public void sendAdmobClickEvent(String adUnitId) {
        addClick(KEY_ADMOB_CLICKS, adUnitId);
    }

    // Each click is appended to a newline-separated list under its key.
    private void addClick(String key, String id) {
        String clicks = PrefUtil.getString(context, prefName, key);
        PrefUtil.saveString(context, prefName, key, TextUtils.isEmpty(clicks) ? id : clicks + "\n" + id);
    }
}
