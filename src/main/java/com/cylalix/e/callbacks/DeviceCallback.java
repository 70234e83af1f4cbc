package com.cylalix.e.callbacks;

/** 设备底层回调接口 */
public interface DeviceCallback {
}
