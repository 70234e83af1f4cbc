package com.cylalix.device.api;

/**
 * Provides the device's serial number
 *
 */
public interface SerialNumberProvider extends DeviceApi{

    /**
     * Returns the device serial number as a string.
     */
    String getSerialNumber();
}
