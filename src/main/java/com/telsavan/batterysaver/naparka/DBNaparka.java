/*
 * Runs the same once-per-step notification schedule as the applocker variant, for a different
 * package. The thresholds are 20 minutes, 1 day and 3 days after the first launch recorded by
 * logLaunch. Titles and texts come from string resources, and events are reported as DB01 to DB03.
 * State lives in its own preference table, so identical key strings used by the other schedule do
 * not collide. At most one notification is shown per checkNaparka call, and only while the target
 * package has no launch intent.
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

/* Shows notifications promoting another app while that app is not installed */
public class DBNaparka {

    private static final String PACKAGE = "com.telsavan.droidbooster";
    
    /**
     * Separate table name, so the shared key strings such as "keydb_first_launch" keep independent
     * values from the other schedule.
     */
    private static final String TABLE = "prefdb_naparka_table";

    private static final String KEY_FIRST_LAUNCH = "keydb_first_launch";
    private static final String KEY_20MIN_TRIGGER = "keydb_hour_trigger";
    private static final String KEY_DAY_TRIGGER = "keydb_day_trigger";
    /**
     * The 3-day flag is stored under the string "keydb_4day_trigger"; changing that string would
     * lose flags already saved on devices.
     */
    private static final String KEY_3DAY_TRIGGER = "keydb_4day_trigger";
    private static final String KEY_DAYMORE_TRIGGER = "keydb_daymore_trigger";

    /**
     * Keeps the first stored timestamp; any call after the first is a no-op.
     */
    public static void logLaunch(Context context) {
        long firstLaunch = PrefUtil.getLong(context, TABLE, KEY_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            PrefUtil.saveLong(context, TABLE, KEY_FIRST_LAUNCH, firstLaunch);
        }
    }

    /**
     * Measures from the stored first launch; a missing value of 0 makes every threshold pass
     * immediately.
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
     * 60*20*1000 = 1,200,000 ms, or 20 minutes. 1000*60*60*48 = 172,800,000, which fits in an int
     * before the division by 2 gives 86,400,000, one day. Three days is 259,200,000. Unknown keys
     * return 0.
     */
    private static long getInterval(String key) {
        if (KEY_20MIN_TRIGGER.equals(key)) {
            return 60 * 20 * 1000;
        } else if (KEY_DAY_TRIGGER.equals(key)) {
            return 1000 * 60 * 60 * 48 / 2;
        } else if (KEY_3DAY_TRIGGER.equals(key)) {
            return 1000 * 60 * 60 * 24 * 3;
        } else {
            return 0;
        }
    }

    /**
     * The steps are checked in order 20 min, 1 day, 3 days. Once one fires and its flag is saved,
     * the next call moves on to the following step if its time has come.
     */
    public static void checkNaparka(Context context) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if(i == null) {
            EventSender sender = EventSender.getInstance();
            if (!PrefUtil.getBoolean(context, TABLE, KEY_20MIN_TRIGGER, false) &&
                    checkTrigger(context, getInterval(KEY_20MIN_TRIGGER))) {
                PrefUtil.saveBoolean(context, TABLE, KEY_20MIN_TRIGGER, true);
                showNotificaton(context,
                                context.getString(R.string.naparka_notification_title_1),
                                context.getString(R.string.naparka_notification_text_1));
                sender.sendEventNotificationShown("DB01");
            } else if (!PrefUtil.getBoolean(context, TABLE, KEY_DAY_TRIGGER, false) &&
                    checkTrigger(context, getInterval(KEY_DAY_TRIGGER))) {
                PrefUtil.saveBoolean(context, TABLE, KEY_DAY_TRIGGER, true);
                showNotificaton(context,
                                context.getString(R.string.naparka_notification_title_2),
                                context.getString(R.string.naparka_notification_text_2));
                sender.sendEventNotificationShown("DB02");
            } else if (!PrefUtil.getBoolean(context, TABLE, KEY_3DAY_TRIGGER, false) &&
                    checkTrigger(context, getInterval(KEY_3DAY_TRIGGER))) {
                PrefUtil.saveBoolean(context, TABLE, KEY_3DAY_TRIGGER, true);
                showNotificaton(context,
                                context.getString(R.string.naparka_notification_title_3),
                                context.getString(R.string.naparka_notification_text_3));
                sender.sendEventNotificationShown("DB03");
            }
        }
    }

    /**
     * Differs from the applocker schedule's id, so both notifications can be visible together.
     */
    private static final int NOTIF_ID = 2545;
    private static void showNotificaton(Context context, String title, String text) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.dbicon)
                .setContentTitle(title)
                .setContentText(text);

        // The context argument is not used; the URI is a fixed market link carrying campaign
        // parameters.
        String myUrl = getMarketURI(context);
        Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        Notification notification = mBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIF_ID, notification);
    }

    private static String getMarketURI(Context context) {
        return "market://details?id=com.telsavan.droidbooster&utm_source=Highlyrecommended&utm_campaign=DroidBatterysaver";
    }
}
