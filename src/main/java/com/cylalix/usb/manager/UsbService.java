package com.cylalix.usb.manager;

import com.cylalix.device.base.DeviceTransport;

/**
 * The USB link as a device transport.
 */
public interface UsbService<T, V, D> extends DeviceTransport<T, V, D> {
}
