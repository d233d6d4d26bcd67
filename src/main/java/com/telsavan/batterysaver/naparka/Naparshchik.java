/*
 * Forwards each call to DBNaparka, then ApplockerNaparka. One call records or checks both
 * schedules, and the same check can show two notifications.
 */
package com.telsavan.batterysaver.naparka;

import android.content.Context;

//Управлящий всеми напарками
public class Naparshchik {
    public static void logLaunch(Context context) {
        DBNaparka.logLaunch(context);
        ApplockerNaparka.logLaunch(context);
    }

    public static void checkNaparka(Context context) {
        DBNaparka.checkNaparka(context);
        ApplockerNaparka.checkNaparka(context);
    }
}
