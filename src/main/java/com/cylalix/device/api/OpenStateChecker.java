package com.cylalix.device.api;

/**
 * Determine whether the device is opened
 */
public interface OpenStateChecker extends DeviceApi{

    /**
     * Check whether the device is currently opened
     *
     * @return true If device is opened otherwise false
     */
    boolean isOpened();
}
