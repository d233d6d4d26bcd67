package com.telsavan.batterysaver.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;

/**
 * A command that KeeperService runs off the main thread. It travels to the service as a Parcelable
 * and reports back through the ResultReceiver.
 */
public abstract class KeeperBaseCommand implements Parcelable {

    public abstract void doExecute(Intent intent, Context context, ResultReceiver callback);

    /**
     * Result code 0 is the one callers treat as success.
     */
    protected void notifySuccess(Bundle data, ResultReceiver callback) {
        callback.send(0, data);
    }
}
