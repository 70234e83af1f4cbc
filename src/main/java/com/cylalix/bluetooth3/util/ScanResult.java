package com.cylalix.bluetooth3.util;

import android.bluetooth.BluetoothDevice;

/**
 * One BLE device the scan saw.
 */
public class ScanResult {
    private final BluetoothDevice device;

    public ScanResult(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
