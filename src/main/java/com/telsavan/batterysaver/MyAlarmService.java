/*
 * Decides, each time the service is started, whether to post one warning or promotional
 * notification, and posts it. onStartCommand runs two outside checks first. Once more than a day
 * has passed since the first recorded start, it runs check() on a new thread. check() picks at
 * most one type in priority order: a weekly pro-version promo for non-pro users, then low battery
 * at two thresholds, then many running apps. The last three share a two-day cooldown kept in
 * preferences. showNotification(type, data) chooses texts, an analytics label and the target
 * activity, and records the matching timestamp. The builder overload then posts under one fixed
 * id, so a new notification replaces the previous one.
 */
package com.telsavan.batterysaver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.telsavan.batterysaver.analytics.EventSender;
import com.telsavan.batterysaver.handlers.GetRunningApps;
import com.telsavan.batterysaver.killapps.AppsCleanRamListItem;
import com.telsavan.batterysaver.naparka.Naparshchik;
import com.telsavan.batterysaver.ui.notifications.tapjoy.TapJoyNotifManager;
import com.telsavan.batterysaver.ui.pro.PromoProActivity;
import com.telsavan.batterysaver.ui.prolongation.ProlongationActivity;
import com.telsavan.batterysaver.utils.NotificationUIHack;

import taltelio.ads.utils.PrefUtil;

import java.util.ArrayList;
import java.util.Random;

public class MyAlarmService extends Service {
    /**
     * Used both as the notification id and as the PendingIntent request code, so each post
     * replaces the earlier notification and its tap intent.
     */
    public final static int NOTIFICATION_ID = 4242;
    public static int BATTERY_LEVEL_FOR_SECOND_NOTIFY = 30;
    /**
     * 1000*60*60*24*2 = 172,800,000 ms, two days: the minimum gap between battery or running-apps
     * notifications, measured from the time stored under lastNotifTimeKey.
     */
    public static long NOTIFICATION_ABOUT_RAM_JUNK_RUNNING_APPS_PERIOD = 1000 * 60 * 60 * 24 * 2;
    public static final String NOTIFICATION_CLICK_LABEL_KEY = "notification_click_label";
    private static int BATTERY_LEVEL_FOR_FIRST_NOTIFY = 10;
    /**
     * The running-apps notification fires at 10 or more filtered running apps; 9 gives nothing.
     */
    int runnigAppsCountForNotification = 10;
    /**
     * Each array holds (title, text) pairs; showNotification picks one at random and replaces
     * "<N>" with its data. With one pair the index is always 0, so the label suffix is always "1".
     */
    private final Pair<String, String>[] textsAppsRunning = new Pair[]{
            new Pair<String, String>("Tap to save energy of your device", "<N> apps are running secretly!"),
    };
    private final Pair<String, String>[] textsForFirstBatteryNotify = new Pair[]{
            new Pair<String, String>("Tap to extend with Batterysaver.", "Battery power is lower than <N>%!"),
    };
    private final Pair<String, String>[] textsForSecondBatteryNotify = new Pair[]{
            new Pair<String, String>("Tap to extend with Batterysaver.", "Battery power is lower than <N>%!"),
    };
    private final Pair<String, String>[] textsForDoubleEnergyNotify = new Pair[]{
            new Pair<String, String>("Tap to learn more about Droid Batterysaver PRO", "Double your energy"),
    };
    private final Pair<String, String>[] textsForSaveEnergyNotify = new Pair[]{
            new Pair<String, String>("Tap to learn more about Droid Batterysaver PRO", "Save more energy"),
    };
    /**
     * Preference table holding the first-start time ("instD") and the last-shown times for the two
     * cooldowns.
     */
    String prefTable = "check_notif_conf";
    String lastNotifTimeKey = "last_notif_time";
    String lastNotifyAboutProVersionKey = "lastNotifyAboutProVersionKey";

    @Override
    public void onCreate() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
          // Running check() on its own thread keeps the preference reads and the process listing
          // off the main thread that onStartCommand is called on. START_NOT_STICKY means a killed
          // service is not recreated, so checks happen only when something starts it again.
          TapJoyNotifManager.checkTapJoyNotif(this);
          Naparshchik.checkNaparka(this);
          if (isAtLeastSecondDayAfterInstall()){
              new Thread(new Runnable() {
                  @Override
                  public void run() {
                      check();
                  }
              }).start();
          }
        return START_NOT_STICKY;
    }

    private boolean isAtLeastSecondDayAfterInstall() {
        // A stored 0 means unset. The first call saves now, so the difference is about 0 and it
        // returns false. It returns true only after more than 24 hours (86,400,000 ms) have passed
        // since that first call.
        long insDate = PrefUtil.getLong(this,prefTable,"instD",0);
        if (insDate==0){
            insDate = System.currentTimeMillis();
            PrefUtil.saveLong(this,prefTable,"instD", insDate);
        }
        return (System.currentTimeMillis() - insDate>1000*60*60*24);
    }

    private void check(){
        // In AUTO mode nothing is posted at all, not even the promo.
        if (ModeController.getCurrentMode(getApplicationContext()) == ModeController.BatteryMode.AUTO) {
            return;
        }
        if (!App.get().isProVersion()){
            // A stored 0 means the promo was never shown, so the gap exceeds 7 days. The first
            // promo is DOUBLE_ENERGY and later ones, at least 604,800,000 ms apart, are
            // SAVE_MORE_ENERGY. Returning after a promo skips the battery and apps checks for this
            // run.
            long lastNotifyAboutProVersion = PrefUtil.getLong(this, prefTable, lastNotifyAboutProVersionKey, 0l);
            if (System.currentTimeMillis() - lastNotifyAboutProVersion>1000*60*60*24*7){
             showNotification(lastNotifyAboutProVersion==0?NotificationType.DOUBLE_ENERGY:NotificationType.SAVE_MORE_ENERGY,0);
                return;
            }
        }
        long lastCheckTime = PrefUtil.getLong(this, prefTable, lastNotifTimeKey, 0l);
        // The battery and running-apps notifications share one timestamp, so showing any of them
        // blocks all three for two days.
        if (System.currentTimeMillis() - lastCheckTime < NOTIFICATION_ABOUT_RAM_JUNK_RUNNING_APPS_PERIOD) {
            return;
        }

        float currentLevel = App.get().getBatteryDataController().getCurrentLevel();
        // Level 25 gives BATTERY_SECOND with text "lower than 30%"; level 8 gives BATTERY_FIRST
        // with "10%"; level 40 falls through to the apps check. The threshold is shown, not the
        // actual level.
        if (currentLevel <= BATTERY_LEVEL_FOR_SECOND_NOTIFY && currentLevel > BATTERY_LEVEL_FOR_FIRST_NOTIFY) {
            showNotification(NotificationType.BATTERY_SECOND, BATTERY_LEVEL_FOR_SECOND_NOTIFY);
            return;
        }

        if (currentLevel <= BATTERY_LEVEL_FOR_FIRST_NOTIFY) {
            showNotification(NotificationType.BATTERY_FIRST, BATTERY_LEVEL_FOR_FIRST_NOTIFY);
            return;
        }

        ArrayList<AppsCleanRamListItem> filteredRunningApps = GetRunningApps.getFilteredRunningApps(getApplicationContext());
       	if (filteredRunningApps.size()>=runnigAppsCountForNotification){
            // 12 filtered apps gives "12 apps are running secretly!".
            showNotification(NotificationType.RUNNING_APS,filteredRunningApps.size());
            return;
        }
    }

    private enum NotificationType {RUNNING_APS, BATTERY_FIRST, BATTERY_SECOND,DOUBLE_ENERGY,SAVE_MORE_ENERGY}

    /**
     * data is the number put in place of "<N>"; the two promo types ignore it and use an empty
     * string.
     */
    private void showNotification(NotificationType notType, long data) {
        Pair<String, String>[] textsForUse = null;
        String analyticsEventName = null;
        String notificationUiHack = null;
        String dataText = null;
        Class activityToStart=null;

        switch (notType) {
            case BATTERY_FIRST:
                textsForUse = textsForFirstBatteryNotify;
                analyticsEventName = "Low Battery 02";
                dataText = String.valueOf(data);
                activityToStart = ProlongationActivity.class;
                notificationUiHack = NotificationUIHack.NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_BATTERY_FIRST;
                break;
            case BATTERY_SECOND:
                textsForUse = textsForSecondBatteryNotify;
                analyticsEventName = "Low Battery 01";
                dataText = String.valueOf(data);
                activityToStart = ProlongationActivity.class;
                notificationUiHack = NotificationUIHack.NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_BATTERY_SECOND;
                break;
            case RUNNING_APS:
                textsForUse = textsAppsRunning;
                analyticsEventName = "Running apps 01";
                dataText = String.valueOf(data);
                activityToStart = ProlongationActivity.class;
                notificationUiHack = NotificationUIHack.NOTIFICATION_CLICK_KEY_PROLONGATION_KEY_RUNNING_APPS;
                break;
            case DOUBLE_ENERGY:
                textsForUse = textsForDoubleEnergyNotify;
                analyticsEventName = "PRO version 01";
                dataText = "";
                activityToStart = PromoProActivity.class;
                notificationUiHack = NotificationUIHack.NOTIFICATION_CLICK_KEY_DOUBLE_ENERGY;
                break;
            case SAVE_MORE_ENERGY:
                textsForUse = textsForSaveEnergyNotify;
                analyticsEventName = "PRO version 02";
                dataText = "";
                activityToStart = PromoProActivity.class;
                notificationUiHack = NotificationUIHack.NOTIFICATION_CLICK_KEY_SAVE_MORE_ENERGY;
                break;
        }

        if (notType==NotificationType.BATTERY_FIRST||notType==NotificationType.BATTERY_SECOND||notType==NotificationType.RUNNING_APS){
            // The cooldown timestamp is saved before the notification is built and posted.
            PrefUtil.saveLong(this, prefTable, lastNotifTimeKey, System.currentTimeMillis());
        } else if (notType==NotificationType.DOUBLE_ENERGY||notType==NotificationType.SAVE_MORE_ENERGY) {
            PrefUtil.saveLong(this, prefTable, lastNotifyAboutProVersionKey, System.currentTimeMillis());
        }
        Random r = new Random();
        int i = r.nextInt(textsForUse.length );
        Pair<String, String> text = textsForUse[i];
        // Appends the 1-based index of the chosen text, e.g. "Low Battery 01" plus "1" gives "Low
        // Battery 011".
        analyticsEventName += String.valueOf(i + 1);
        showNotification(text.first.replace("<N>", dataText), text.second.replace("<N>", dataText), analyticsEventName,activityToStart,notificationUiHack);
    }

    private void showNotification(String title, String text, String eventLabel,Class<?> activityToStart,String notificationUiHack) {
    	// Reports the shown event first. The tap opens activityToStart carrying the event label
    	// and the key set through NotificationUIHack. setAutoCancel removes the notification once
    	// it is tapped.
    	EventSender.getInstance().sendEventNotificationShown(eventLabel);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);
        Intent intent = new Intent(this, activityToStart);
        intent.putExtra(NOTIFICATION_CLICK_LABEL_KEY, eventLabel);
        NotificationUIHack.get().setKeyInBundle(intent, notificationUiHack);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(text);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so a
        // tap carries this notification's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
