package com.telsavan.batterysaver.ui.forcestoper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.accessibility.ActionAfterForceStopFinished;
import com.telsavan.batterysaver.ui.BatteryMainActivity;

import java.util.List;

/**
 * Launcher shortcuts that open BatteryMainActivity with EXTRA_KEY_SHORTCUT, and the force-stop
 * runs BatteryMainActivity starts for them.
 */
public class Shortcut {

    public static void createStop(Context context) {
        create(context, "force_stop", R.string.shortcut_stop, R.drawable.ic_shortcut_stop,
                BatteryMainActivity.EXTRA_VALUE_SHORTCUT_STOP);
    }

    public static void createStopAndLock(Context context) {
        create(context, "force_stop_and_lock", R.string.shortcut_stop_and_lock, R.drawable.ic_shortcut_stop_and_lock,
                BatteryMainActivity.EXTRA_VALUE_SHORTCUT_STOP_AND_LOCK);
    }

    /**
     * Force-stops every package of the list, then goes to the home screen.
     */
    public static void stopAll(Context context, List<String> packages) {
        App.get().getAppInfoManager().forceStopApps(packages,
                ActionAfterForceStopFinished.getStartLauncherAction(context), context);
    }

    /**
     * Force-stops every package of the list, then goes to the home screen and locks the device.
     */
    public static void stopAllAndLock(Context context, List<String> packages) {
        App.get().getAppInfoManager().forceStopApps(packages,
                ActionAfterForceStopFinished.getLockScreenAction(context), context);
    }

    /**
     * Same intent as NotifManager's actions, so a shortcut and the notification reach the same
     * path. Below API 26 ShortcutManagerCompat sends the launcher's INSTALL_SHORTCUT broadcast.
     */
    private static void create(Context context, String id, int labelId, int iconId, int shortcutValue) {
        Intent intent = new Intent(context, BatteryMainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BatteryMainActivity.EXTRA_KEY_SHORTCUT, shortcutValue);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(context.getString(labelId))
                .setIcon(IconCompat.createWithResource(context, iconId))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
