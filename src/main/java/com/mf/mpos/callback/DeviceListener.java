/*
 * Standalone callback, not a StatusListener, for found-device and start events.
 */
package com.mf.mpos.callback;

public interface DeviceListener {
    void onDeviceFound(DeviceInfo2 deviceInfo2);

    void onStart();
}
