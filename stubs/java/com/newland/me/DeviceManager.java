package com.newland.me;

import android.content.Context;

import com.newland.mtype.Device;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the manager of the link to one reader.
 */
public interface DeviceManager {
    void init(Context context, String driverName, BlueToothV100ConnParams params, DeviceEventListener disconnectListener);

    /** Opens the link; fails with DeviceRTException when no reader answers. */
    void connect() throws Exception;

    void disconnect();

    boolean isConnected();

    /** The connected reader; null without a link. */
    Device getDevice();
}
