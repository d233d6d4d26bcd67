/*
 * Kills background processes for a list of apps and reports the summed PSS of those apps, in
 * bytes, through notifySuccess under KEY_RESULT. An instance built with the public constructor has
 * killAll set and fetches the filtered running list from GetRunningApps only when doExecute runs.
 * killAll can be false only in an instance read from a parcel, which then carries its own list.
 */
package com.telsavan.batterysaver.handlers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import com.telsavan.batterysaver.killapps.AppsCleanRamListItem;

import java.util.ArrayList;

public class KillApps extends KeeperBaseCommand {

    public static final Parcelable.Creator<KillApps> CREATOR = new Parcelable.Creator<KillApps>() {
        @Override
        public KillApps createFromParcel(Parcel in) {
            return new KillApps(in);
        }

        @Override
        public KillApps[] newArray(int size) {
            return new KillApps[size];
        }
    };
    private static final String TAG = KillApps.class.getSimpleName();
    public static String KEY_RESULT = "KEY_RESULT";
    private boolean killAll;
    private ArrayList<AppsCleanRamListItem> appsForKill;

    public KillApps() {
        killAll = true;
    }

    /**
     * Parcel layout is an int flag, followed by the serialized list only when the flag is not 1.
     */
    private KillApps(final Parcel in) {
        killAll = in.readInt() == 1;
        if (!killAll) {
            appsForKill = (ArrayList<AppsCleanRamListItem>) in.readSerializable();
        }
    }

    @Override
    public void doExecute(Intent intent, Context context, final ResultReceiver callback) {
        Bundle data = new Bundle();
        if (killAll) {
            appsForKill = GetRunningApps.getFilteredRunningApps(context);
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int totalKilled = 0;
        // The figure is an estimate, summed before each kill call whether or not the process
        // really ends; two apps at 10 MB and 5 MB PSS report 15 MB. A null list reports 0.
        long totalMemoryFreed = 0;
        if ((appsForKill != null)) {
            for (AppsCleanRamListItem app : appsForKill) {
                totalMemoryFreed += app.getSizeTotalPss();
                totalKilled++;
                activityManager.killBackgroundProcesses(app.getProcessName());
                Log.i("RAM", " app killed " + app.getProcessName());
            }
        }
        Log.i("RAM", " total apps killed = " + totalKilled + " total memory freed = " + totalMemoryFreed);
        data.putLong(KEY_RESULT, totalMemoryFreed);
        notifySuccess(data, callback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the private parcel constructor field for field.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(killAll ? 1 : 0);
        if (!killAll) {
            dest.writeSerializable(appsForKill);
        }
    }
}
