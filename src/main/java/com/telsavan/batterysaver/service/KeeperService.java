package com.telsavan.batterysaver.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.telsavan.batterysaver.handlers.KeeperBaseCommand;

/**
 * Runs the KeeperBaseCommand carried by each start intent, one at a time on the worker thread.
 * The service stops itself when no start is left.
 */
public class KeeperService extends IntentService {

    public static final String EXTRA_COMMAND = "EXTRA_COMMAND";
    public static final String EXTRA_STATUS_RECEIVER = "EXTRA_STATUS_RECEIVER";

    public KeeperService() {
        super(KeeperService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KeeperBaseCommand command = intent.getParcelableExtra(EXTRA_COMMAND);
        ResultReceiver callback = intent.getParcelableExtra(EXTRA_STATUS_RECEIVER);
        command.doExecute(intent, this, callback);
    }
}
