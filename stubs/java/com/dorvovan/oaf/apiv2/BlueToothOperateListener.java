package com.dorvovan.oaf.apiv2;

import android.bluetooth.BluetoothDevice;

import org.scf4a.Event;

/**
 * Stand-in for the older XGD SDK API's Bluetooth listener (com.dorvovan.oaf.apiv2, not in the
 * tree).
 */
public interface BlueToothOperateListener {
    void onReceiveDiscoveredDevice(BluetoothDevice device);

    void onReceiveDeviceConnected(Event.BTConnected event);

    void onReceiveDeviceDisConnected(Event.Disconnected event);
}
