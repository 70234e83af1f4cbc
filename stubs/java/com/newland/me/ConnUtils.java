package com.newland.me;

import android.content.Context;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): its entry point. No NewLand reader is reachable in this build, so the manager it hands out never gets a link.
 */
public class ConnUtils {
    public static DeviceManager getDeviceManager() {
        return new DeviceManager() {
            private String address;

            public void init(Context context, String driverName, BlueToothV100ConnParams params, DeviceEventListener disconnectListener) {
                address = params.getAddress();
            }

            public void connect() {
                throw new DeviceRTException("no reader answered at " + address);
            }

            public void disconnect() {
            }

            public boolean isConnected() {
                return false;
            }

            public Device getDevice() {
                return null;
            }
        };
    }
}
