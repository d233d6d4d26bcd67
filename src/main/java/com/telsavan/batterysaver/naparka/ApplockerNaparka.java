/*
 * Shows up to three timed notifications that open a store page for another package, but only while
 * that package has no launch intent on the device. logLaunch stores the first-launch time once in
 * a private preference table. Each checkNaparka call compares the elapsed time against 1 hour, 1
 * day and 4 days, and shows at most one notification. Each step sets a boolean flag so it fires
 * only once, and earlier steps win. If several thresholds have already passed, the later ones
 * appear on later calls. Each notification shown is reported through EventSender under its own
 * code.
 */
package com.telsavan.batterysaver.naparka;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.utils.PrefUtil;

public class ApplockerNaparka {

    private static final String PACKAGE = "com.telsavan.applocker";
    
    /**
     * Preference table that holds the first-launch time and the per-step flags; the key strings
     * are only unique within this table.
     */
    private static final String TABLE = "prefapplocaker_naparka_table";

    private static final String KEY_FIRST_LAUNCH = "keydb_first_launch";
    private static final String KEY_60MIN_TRIGGER = "keydb_hour_trigger";
    private static final String KEY_DAY_TRIGGER = "keydb_day_trigger";
    private static final String KEY_4DAY_TRIGGER = "keydb_4day_trigger";
    private static final String KEY_DAYMORE_TRIGGER = "keydb_daymore_trigger";

    /**
     * Writes only while the stored value is still 0, so the first call's time is kept and later
     * calls change nothing.
     */
    public static void logLaunch(Context context) {
        long firstLaunch = PrefUtil.getLong(context, TABLE, KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            PrefUtil.saveLong(context, TABLE, KEY_FIRST_LAUNCH, firstLaunch);
        }
    }

    /**
     * True once at least delta ms have passed since the first launch. If logLaunch never ran,
     * launchTime stays 0, so the elapsed time is the whole epoch offset and every threshold passes
     * at once.
     */
    private static boolean checkTrigger(Context context, long delta) {
        long launchTime = PrefUtil.getLong(context, TABLE, KEY_FIRST_LAUNCH, 0);
        long cTime = System.currentTimeMillis();

        if (cTime - launchTime >= delta) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Durations in ms, computed in int arithmetic: 3,600,000, 86,400,000 and 345,600,000, all
     * below the int limit of about 2.147e9. Any other key gives 0, which makes checkTrigger true.
     */
    private static long getInterval(String key) {
        if (KEY_60MIN_TRIGGER.equals(key)) {
            return 1000 * 60 * 60;
        } else if (KEY_DAY_TRIGGER.equals(key)) {
            return 1000 * 60 * 60 * 24;
        } else if (KEY_4DAY_TRIGGER.equals(key)) {
            return 1000 * 60 * 60 * 24 * 4;
        } else {
            return 0;
        }
    }

    /**
     * A null launch intent means the package cannot be launched here. The else-if chain shows at
     * most one notification per call, and the flag is saved before showing so the step is never
     * repeated.
     */
    public static void checkNaparka(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if(i == null) {
            EventSender sender = EventSender.getInstance();
            if (!PrefUtil.getBoolean(context, TABLE, KEY_60MIN_TRIGGER, false) &&
                    checkTrigger(context, getInterval(KEY_60MIN_TRIGGER))) {
                PrefUtil.saveBoolean(context, TABLE, KEY_60MIN_TRIGGER, true);
                showNotificaton(context, "Save your personal data", "Use Droid AppLocker to protect");
                sender.sendEventNotificationShown("APP01");
            } else if (!PrefUtil.getBoolean(context, TABLE, KEY_DAY_TRIGGER, false) &&
                    checkTrigger(context, getInterval(KEY_DAY_TRIGGER))) {
                PrefUtil.saveBoolean(context, TABLE, KEY_DAY_TRIGGER, true);
                showNotificaton(context, "Some apps are not protected", "Use Droid AppLocker to protect");
                sender.sendEventNotificationShown("APP02");
            } else if (!PrefUtil.getBoolean(context, TABLE, KEY_4DAY_TRIGGER, false) &&
                    checkTrigger(context, getInterval(KEY_4DAY_TRIGGER))) {
                PrefUtil.saveBoolean(context, TABLE, KEY_4DAY_TRIGGER, true);
                showNotificaton(context, "Droid AppLocker", "Protect your private apps");
                sender.sendEventNotificationShown("APP03");
        }
        }
    }

    /**
     * Every step uses this one id, so a newer notification replaces an older one still on screen.
     */
    private static final int NOTIF_ID = 2549;

    private static void showNotificaton(Context context, String title, String text) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.icon_applocker)
                .setContentTitle(title)
                .setContentText(text);

        String myUrl = getMarketURI(context);
        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
        // Request code 0 and flags 0; the intent opens the market URI in whatever app handles it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        Notification notification = mBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Assigning flags directly replaces any flags the builder set, leaving only auto-cancel,
        // which dismisses the notification when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIF_ID, notification);
    }

    private static String getMarketURI(Context context) {
        return "market://details?id=com.telsavan.applocker&utm_source=Highlyrecommended&utm_campaign=DroidBatterysaver";
    }
}
