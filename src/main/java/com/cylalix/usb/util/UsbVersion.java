/*
 * Holds the USB module's version string as a compile-time constant.
 */
package com.cylalix.usb.util;

/**
 * UsbVersion 类用于存储 USB 模块版本号。
 */
public class UsbVersion {
    public static final String VERSION = "V1.00.00.R3941";
}
