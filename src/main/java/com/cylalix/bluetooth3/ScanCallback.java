/*
 * Receives LE scan results for a BleCardReader and hands each device to its own ScanThread.
 */
package com.cylalix.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ScanCallback implements BluetoothAdapter.LeScanCallback {
    final BleCardReader reader;
    ScanCallback(BleCardReader reader) {
        this.reader = reader;
    }
    
    // 扫描到BLE设备时，另起线程保存设备
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Each result starts a new thread, so the scan callback returns without touching the
        // shared device lists itself.
        new ScanThread(this, device).start();
    }
}
