/*
 * Saves one scanned device off the scan callback's thread: it adds the device to BleScanner and
 * then copies BleScanner's devices into BleCardReader's static list.
 */
package com.cylalix.bluetooth3;

import android.bluetooth.BluetoothDevice;

import com.cylalix.bluetooth3.util.BleScanner;

class ScanThread extends Thread {
	// 蓝牙扫描回调
    final ScanCallback callback;
    // 当前蓝牙设备
    final BluetoothDevice device;

    ScanThread(ScanCallback callback, BluetoothDevice device) {
        this.callback = callback;
        this.device = device;
    }

    /**
     * The list read here is whichever DeviceList the last reset created, so it is shared by every
     * reader instance.
     */
    @Override
    public void run() {
    	// 将当前扫描到的蓝牙设备参数保存至静态扫描结果集合
        BleScanner.addDevice(this.device);
        // 将扫描获得的多个蓝牙设备集合保存到蓝牙设备集合
        BleCardReader.list.updateDevices(BleScanner.getDevices());
    }
}
