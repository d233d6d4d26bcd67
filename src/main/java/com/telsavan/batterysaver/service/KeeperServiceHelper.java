package com.telsavan.batterysaver.service;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.telsavan.batterysaver.handlers.KeeperBaseCommand;
import com.telsavan.batterysaver.handlers.KillApps;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts commands in KeeperService and hands each result to the caller's listener on the main
 * thread, together with the intent the command was started with.
 */
public class KeeperServiceHelper {

    private final AtomicInteger idCounter = new AtomicInteger();
    private final Application application;

    public KeeperServiceHelper(Application application) {
        this.application = application;
    }

    public void killApps(KeeperServiceCallbackListener listener) {
        runCommand(new KillApps(), listener);
    }

    /**
     * True when the intent given to onServiceCallback carried a command of the given class.
     */
    public boolean check(Intent intent, Class<? extends KeeperBaseCommand> clazz) {
        return clazz.isInstance(intent.getParcelableExtra(KeeperService.EXTRA_COMMAND));
    }

    private void runCommand(KeeperBaseCommand command, final KeeperServiceCallbackListener listener) {
        final int requestId = idCounter.getAndIncrement();
        final Intent intent = new Intent(application, KeeperService.class);
        intent.putExtra(KeeperService.EXTRA_COMMAND, command);
        intent.putExtra(KeeperService.EXTRA_STATUS_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                listener.onServiceCallback(requestId, intent, resultCode, resultData);
            }
        });
        application.startService(intent);
    }
}
