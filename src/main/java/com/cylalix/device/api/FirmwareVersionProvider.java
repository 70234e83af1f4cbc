package com.cylalix.device.api;

/**
 * Get the firmware version
 * @return String representation of firmware version
 */
public interface FirmwareVersionProvider extends DeviceApi{

    /**
     * Returns the firmware version as a string.
     */
    String getFirmwareVersion();
}
