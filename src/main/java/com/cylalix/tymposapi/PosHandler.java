/*
 * An Android Handler that passes error messages to the listener of its PosCardReader, on the
 * handler's thread.
 */
package com.cylalix.tymposapi;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class PosHandler extends Handler {
    final PosCardReader client;

    PosHandler(PosCardReader reader) {
        client = reader;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        switch (message.what) {
            // Only code 1001 is handled. Its obj must be a HashMap, which goes to onError, and the
            // message is dropped when no listener is set.
            case 1001: {
                HashMap hashmap = (HashMap) message.obj;
                if (client.listener != null)
                    client.listener.onError(hashmap);
            }
        }
    }
}
