/*
 * Runs a one-time promotion notification that fires three days after first launch and keeps its
 * state in a separate preference table. logLaunch records the first launch time once.
 * checkTapJoyNotif compares the elapsed time with that record; the first time the interval has
 * passed, it sets two lasting flags and posts one of three randomly chosen notifications. The
 * bubble flag it sets keeps checkTapJoyBubble true until setBubbleClicked records a click. Call
 * order matters: if logLaunch has not run, the stored time reads 0, so the elapsed time is counted
 * from the epoch and the check passes at once.
 */
package com.telsavan.batterysaver.ui.notifications.tapjoy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.telsavan.batterysaver.MyAlarmService;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.ui.BatteryMainActivity;
import com.telsavan.batterysaver.utils.PrefUtil;

import java.util.Random;

public class TapjoyNotif {
    /**
     * Name of the preference table that holds every key below.
     */
    private static final String TABLE = "prefdbs_tapjoy_table";
    private static final String KEY_FIRST_LAUNCH = "keydbs_first_launch";
    /**
     * Set once the notification has fired, so checkTapJoyNotif posts at most once while this flag
     * stays saved.
     */
    private static final String KEY_3DAY_TRIGGER = "keydbs_4day_trigger";
    /**
     * Saved together with the flag above; from then on checkTapJoyBubble reports true until a
     * click is recorded.
     */
    private static final String KEY_BUBBLE_TRIGGER = "keydbs_bubble_trigger";
    private static final String KEY_BUBBLE_CLICKED = "keydbs_bubble_clicked";

    /**
     * Fixed id, so any later notify with the same id replaces this notification instead of adding
     * a second one.
     */
    private static final int NOTIF_ID = 99;

    /**
     * Writes the current time only when the stored value is still the default 0; later calls leave
     * the first launch time unchanged.
     */
    public static void logLaunch(Context context) {
        long firstLaunchTime = PrefUtil.getLong(context, TABLE, KEY_FIRST_LAUNCH, 0);
        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            PrefUtil.saveLong(context, TABLE, KEY_FIRST_LAUNCH, firstLaunchTime);
        }

    }

    /**
     * True once at least trigger milliseconds have passed since the stored first launch; a trigger
     * of 0 is always met.
     */
    private static boolean checkTrigger(Context context, long trigger) {
        long time = PrefUtil.getLong(context, TABLE, KEY_FIRST_LAUNCH, 0);
        return System.currentTimeMillis() - time >= trigger;
    }

    /**
     * Maps a trigger key to its delay: KEY_3DAY_TRIGGER gives 259,200,000 ms and any other key
     * gives 0, which checkTrigger treats as already elapsed.
     */
    private static long getInterval(String trigger) {
        long interval = 0;
        if (KEY_3DAY_TRIGGER.equals(trigger)) {
            // three days in milliseconds
            interval = 3 * 24 * 60 * 60 * 1000L;
        }

        return interval;
    }

    public static void setBubbleClicked(Context context) {
        PrefUtil.saveBoolean(context, TABLE, KEY_BUBBLE_CLICKED, true);
    }

    /**
     * Both flags default to false, so the result is true only between the notification firing and
     * the first recorded click.
     */
    public static boolean checkTapJoyBubble(Context context) {
        return PrefUtil.getBoolean(context, TABLE, KEY_BUBBLE_TRIGGER, false) &&
                !PrefUtil.getBoolean(context, TABLE, KEY_BUBBLE_CLICKED, false);

    }

    /**
     * Returns true only on the call that posts the notification. Both flags are saved before
     * posting, so it will not fire again even if posting throws.
     */
    public static boolean checkTapJoyNotif(Context context) {
        boolean show = false;
        if (!PrefUtil.getBoolean(context, TABLE, KEY_3DAY_TRIGGER, false)
                && checkTrigger(context, getInterval(KEY_3DAY_TRIGGER))) {
            PrefUtil.saveBoolean(context, TABLE, KEY_3DAY_TRIGGER, true);
            PrefUtil.saveBoolean(context, TABLE, KEY_BUBBLE_TRIGGER, true);

            Random random = new Random();
            // nextInt(3) yields 0 to 2, so v is 1 to 3 and every case below can be reached; each
            // variant pairs its own title and text with a matching analytics label.
            int v = random.nextInt(3) + 1;

            show = true;
            switch (v) {
                case 1:
                    showNotification(context, context.getString(R.string.notification_tapjoy_title_01),
                            context.getString(R.string.notification_tapjoy_subtitle_01),
                            context.getString(R.string.notification_tapjoy_event_label_01));
                    break;
                case 2:
                    showNotification(context, context.getString(R.string.notification_tapjoy_title_02),
                            context.getString(R.string.notification_tapjoy_subtitle_02),
                            context.getString(R.string.notification_tapjoy_event_label_02));
                    break;
                case 3:
                    showNotification(context, context.getString(R.string.notification_tapjoy_title_03),
                            context.getString(R.string.notification_tapjoy_subtitle_03),
                            context.getString(R.string.notification_tapjoy_event_label_03));
                    break;
            }
        }

        return show;
    }

    /**
     * Reports the shown event first, then builds a notification whose tap opens
     * BatteryMainActivity on the EXTRA_VALUE_TAPJOY item and carries eventLabel, so the click can
     * be tied to the variant that was shown.
     */
    private static void showNotification(Context context, String title, String message, String eventLabel) {
        EventSender.getInstance().sendTapJoyEventNotificationShown(eventLabel);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message);

        Intent resultIntent = new Intent(context, BatteryMainActivity.class);
        // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP reuses an
        // existing BatteryMainActivity and clears the activities above it.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra(MyAlarmService.NOTIFICATION_CLICK_LABEL_KEY, eventLabel);
        resultIntent.putExtra(BatteryMainActivity.EXTRA_KEY_START_NAVIGATION_ITEM, BatteryMainActivity.EXTRA_VALUE_TAPJOY);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 102, so the
        // extras of this variant are the ones delivered.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                102,
                resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setOngoing(true);
        Notification notification = mBuilder.build();
        // Plain assignment leaves only these two flags: the notification is removed when tapped,
        // and its alert repeats until the user responds.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIF_ID, notification);
    }
}
