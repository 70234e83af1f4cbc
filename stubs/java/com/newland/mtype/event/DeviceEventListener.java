package com.newland.mtype.event;

import android.os.Handler;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): who hears the reader's events.
 */
public interface DeviceEventListener {
    void onEvent(DeviceEvent event, Handler handler);

    Handler getUIHandler();
}
