/*
 * Handles Bluetooth discovery broadcasts by adding found devices to the owner's deviceList without
 * repeating an address. On ACTION_FOUND it logs the device name and scans the list, comparing
 * addresses case-insensitively. A match is replaced only when its stored name is null or blank;
 * otherwise the new device is dropped. An unmatched device is appended. Nothing is stored while
 * deviceList is null.
 */
package com.cylalix.e.device;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylalix.apdu.AppLog;

/**
 * 搜索到蓝牙设备的广播接收
 *
 */
class BluetoothFoundReceiver extends BroadcastReceiver {
    /**
     * The owner's list is changed in place, so the owner sees each update directly.
     */
    final PinPadBase owner;

    BluetoothFoundReceiver(PinPadBase pinPadbase) {
        owner = pinPadbase;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            // 获得已经搜索到的蓝牙设备
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AppLog.log(owner.logTag, "found Device:" + device.getName());
            if (null != owner.deviceList) {
                for (int i = 0; i < owner.deviceList.size(); i++) {
                    if (owner.deviceList.get(i)
                            .getAddress().equalsIgnoreCase(
                                    device.getAddress())) {
                        // 已存在：原名称为空时用新搜索到的设备替换
                        String name = owner.deviceList.get(i)
                                .getName();
                        // A stored name of "  " trims to length 0, so the entry is replaced even
                        // if the new device has no name either.
                        if (name == null || name.trim().length() == 0) {
                            owner.deviceList.set(i, device);
                        }
                        return;
                    }
                }
                owner.deviceList.add(device);
            }

        }

    }
}
