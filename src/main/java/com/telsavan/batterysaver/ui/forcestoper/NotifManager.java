/*
 * Posts and removes an ongoing notification that offers two force-stop shortcuts. The content tap
 * and both actions open BatteryMainActivity as a new task with clear-top. Each carries a shortcut
 * extra that selects either stop only or stop and lock. show and hide use the same fixed id, so a
 * second show replaces the notification and hide removes it.
 */
package com.telsavan.batterysaver.ui.forcestoper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.ui.BatteryMainActivity;

public class NotifManager {

    /**
     * Shared by show and hide, so both always address the same notification.
     */
    private static final int NOTIF_ID = 25;

    public static void show(Activity activity) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity);
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_force_stop))
                .setContentTitle(activity.getString(R.string.stop_notif_title))
                .setContentText(activity.getString(R.string.stop_notif_content_text));

        Intent intentActionStop = new Intent(activity, BatteryMainActivity.class);
        intentActionStop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentActionStop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentActionStop.putExtra(BatteryMainActivity.EXTRA_KEY_SHORTCUT, BatteryMainActivity.EXTRA_VALUE_SHORTCUT_STOP);

        Intent intentActionStopAndLock = new Intent(activity, BatteryMainActivity.class);
        intentActionStopAndLock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentActionStopAndLock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentActionStopAndLock.putExtra(BatteryMainActivity.EXTRA_KEY_SHORTCUT, BatteryMainActivity.EXTRA_VALUE_SHORTCUT_STOP_AND_LOCK);

        // The two intents differ only in their extras, which PendingIntent matching ignores, so
        // distinct request codes 100 and 101 keep them apart. FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent with the same code.
        PendingIntent stopPendingIntent = PendingIntent.getActivity(activity, 100, intentActionStop, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent stopAndLockPendingIntent = PendingIntent.getActivity(activity, 101, intentActionStopAndLock, PendingIntent.FLAG_CANCEL_CURRENT);
        // Tapping the notification body does the same as the plain stop action.
        mBuilder.setContentIntent(stopPendingIntent);

        // An ongoing notification cannot be swiped away by the user, so it stays until hide is
        // called.
        mBuilder.setOngoing(true);
        mBuilder
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(activity.getString(R.string.stop_notif_content_text)))
                .addAction(R.drawable.ic_action_stop, activity.getString(R.string.stop_notif_action_and_lock), stopAndLockPendingIntent)
                .addAction(R.drawable.ic_action_stop, activity.getString(R.string.stop_notif_action), stopPendingIntent);

        Notification notification = mBuilder.build();

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIF_ID, notification);
    }

    public static void hide(Activity activity) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIF_ID);
    }
}
