package com.cylalix.usb.util;

/**
 * Marks the parts that follow the USB reader's presence: its receiver and its helper.
 */
public interface UsbDeviceListener {
}
