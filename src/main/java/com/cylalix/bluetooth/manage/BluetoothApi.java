/*
 * Bluetooth-specific device transport contract that adds no members of its own.
 */
package com.cylalix.bluetooth.manage;

import com.cylalix.device.base.DeviceTransport;

public interface BluetoothApi<T, V, D> extends DeviceTransport<T, V, D> {
}
