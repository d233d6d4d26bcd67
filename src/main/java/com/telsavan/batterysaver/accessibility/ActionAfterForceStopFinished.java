/*
 * Holds one follow-up to run when a force-stop run ends. The three static factories each set the
 * action and only the context that action reads; takeAction() dispatches on it. START_ACTIVITY
 * reads the activity field, while LOCK_SCREEN and START_LAUNCHER read context.
 */
package com.telsavan.batterysaver.accessibility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telsavan.batterysaver.R;
import com.telsavan.batterysaver.deviceadmin.DeviceAdminManager;
import com.telsavan.batterysaver.utils.AssertExeption;

public class ActionAfterForceStopFinished {
    private Action action = null;
    private Context context;
    private Activity activity;
    private Class activityToStartAfterForceStop;
    private Bundle extrasForActivityAfterForceStop;


    private ActionAfterForceStopFinished() {
    }

    public static ActionAfterForceStopFinished getStartActivityAction(Class activityToStartAfterForceStop, Bundle extrasForActivityAfterForceStop, Activity context) {
        ActionAfterForceStopFinished result = new ActionAfterForceStopFinished();
        result.action = Action.START_ACTIVITY;
        result.activity = context;
        result.activityToStartAfterForceStop = activityToStartAfterForceStop;
        result.extrasForActivityAfterForceStop = extrasForActivityAfterForceStop;
        return result;
    }

    public static ActionAfterForceStopFinished getLockScreenAction(Context context) {
        ActionAfterForceStopFinished result = new ActionAfterForceStopFinished();
        result.action = Action.LOCK_SCREEN;
        result.context = context;
        return result;
    }

    public static ActionAfterForceStopFinished getStartLauncherAction(Context context) {
        ActionAfterForceStopFinished result = new ActionAfterForceStopFinished();
        result.action = Action.START_LAUNCHER;
        result.context = context;
        return result;
    }


    public void takeAction() {
        switch (action) {
            case START_ACTIVITY:
                startActivity(activity);
                break;
            case LOCK_SCREEN:
                lockScreen(context);
                break;
            case START_LAUNCHER:
                startLaunching(context);
                break;
            default:
                // Every factory sets action, and the constructor is private, so this branch is not
                // reached for objects built here.
                AssertExeption._assertFalseSwitchDefault();
        }
    }

    private void startActivity(Activity activity) {
        Log.e("Acces", "try to start activity");
        Intent intent = new Intent(activity, activityToStartAfterForceStop);
        // setFlags followed by addFlags leaves CLEAR_TOP | NEW_TASK | CLEAR_TASK. NEW_TASK with
        // CLEAR_TASK clears the target's task before the activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (this.extrasForActivityAfterForceStop != null) {
            intent.putExtras(extrasForActivityAfterForceStop);
        }
        activity.startActivity(intent);
    }

    private void lockScreen(Context context) {
        // Goes to the home screen first. If device admin is off, it opens the enable screen and
        // shows a toast, and the screen is not locked on this call.
        startLaunching(context);
        DeviceAdminManager deviceAdminManager = new DeviceAdminManager(context);
        if (deviceAdminManager.isAdminEnabled()) {
            deviceAdminManager.lockScreenNow();
        } else {
            deviceAdminManager.startActivityForEnableAdmin(context);
            Toast.makeText(context, context.getString(R.string.toast_enable_admin), Toast.LENGTH_LONG).show();
        }
    }

    private void startLaunching(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because context may not be an activity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }

    public enum Action {START_ACTIVITY, LOCK_SCREEN, START_LAUNCHER}


}
