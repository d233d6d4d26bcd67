/*
 * Combines pro status, the remote assistance location check and the call flags from
 * OutgoingCallInterceptor into show-or-hide decisions for remote assistance screens and menu
 * items.
 */
package com.telsavan.batterysaver.utils;

import android.content.Context;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.ui.pro.PromoRaActivity;

import taltelio.ads.utils.CommonUtils;

public class RemoteAssistanceUtils {

    public static boolean needToShowActivationHelpScreen(Context context) {
        // Needs pro status, a matching location and a matching call that has gone off-hook and not
        // yet returned to idle in this process.
        return App.get().isProVersion() && OutgoingCallInterceptor.isUserCallToRANow() && UIUtils.isLocationForRA(CommonUtils
                .getLocation(context));
    }

    public static boolean needToShowRaScreenOnMainScreen(Context context) {
        // Differs from the menu-item check only in also requiring that no call is in progress;
        // needToShowRaScreen skips the pro and call checks entirely.
        return App.get().isProVersion() && !OutgoingCallInterceptor.isUserCalledToRA(context) && UIUtils.isLocationForRA
                (CommonUtils.getLocation(context)) && !OutgoingCallInterceptor.isUserCallToRANow() && !PromoRaActivity
                .wasCantCallClicked(context);
    }

    public static boolean needToShowRaScreen(Context context){
        return UIUtils.isLocationForRA
                (CommonUtils.getLocation(context));
    }

    public static boolean needToShowRaMenuItem(Context context) {
        return App.get().isProVersion() && UIUtils.isLocationForRA(CommonUtils.getLocation(context)) && !OutgoingCallInterceptor
                .isUserCalledToRA(context) && !PromoRaActivity.wasCantCallClicked(context);
    }
}
