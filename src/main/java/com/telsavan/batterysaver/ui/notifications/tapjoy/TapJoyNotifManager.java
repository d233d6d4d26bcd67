/*
 * Static facade that passes each call straight to TapjoyNotif with the same Context, so callers
 * use one entry point for launch logging, the timed notification check and the bubble state.
 */
package com.telsavan.batterysaver.ui.notifications.tapjoy;

import android.content.Context;

public class TapJoyNotifManager {
    public static void logLaunch(Context context) {
        TapjoyNotif.logLaunch(context);
    }

    /**
     * Drops the flag TapjoyNotif returns, so callers cannot tell whether a notification was
     * posted.
     */
    public static void checkTapJoyNotif(Context context) {
        TapjoyNotif.checkTapJoyNotif(context);
    }

    public static boolean checkTapJoyBubble(Context context) {
        return TapjoyNotif.checkTapJoyBubble(context);
    }

    public static void setBubbleClicked(Context context) {
        TapjoyNotif.setBubbleClicked(context);
    }
}
