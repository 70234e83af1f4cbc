package com.cylalix.tymposapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;

/**
 * Hands the driver's error broadcasts (INTENT_ERROR, one extra naming the failed step and its
 * code) to PosHandler as message 1001, which tells the listener's onError.
 */
class ErrorReceiver extends BroadcastReceiver {
    private final Handler handler;

    ErrorReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, String> error = new HashMap<String, String>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                error.put(key, String.valueOf(extras.get(key)));
            }
        }
        handler.obtainMessage(1001, error).sendToTarget();
    }
}
