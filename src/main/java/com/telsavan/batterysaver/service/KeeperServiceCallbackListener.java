package com.telsavan.batterysaver.service;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives a command's result on the main thread. intent is the one the command was started with.
 */
public interface KeeperServiceCallbackListener {
    void onServiceCallback(int requestId, Intent intent, int resultCode, Bundle resultData);
}
