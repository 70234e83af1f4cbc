package com.torrofen.devicelibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * The device's Bluetooth discovery, as the device list screen checks and cancels it.
 */
public class BluetoothController {
    private static final BluetoothController instance = new BluetoothController();

    public static BluetoothController getInstance(Context context) {
        return instance;
    }

    public boolean isDiscovering() {
        return BluetoothAdapter.getDefaultAdapter().isDiscovering();
    }

    public void cancelScan() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }
}
