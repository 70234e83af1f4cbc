package com.quintic.libota;

import android.bluetooth.BluetoothGatt;

/**
 * Stand-in for the BLE OTA library's link to the reader (com.quintic.libota, not in the tree).
 */
public class BluetoothLeInterface {
    protected BluetoothGatt gatt;

    public boolean bleInterfaceInit(BluetoothGatt gatt) {
        this.gatt = gatt;
        return gatt != null;
    }
}
