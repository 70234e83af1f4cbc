package com.cylalix.device.api;

/**
 * Provide MAC Address
 * @return String representation of MAC Address
 */
public interface MacAddressProvider extends DeviceApi{
    /**
     * Returns the device MAC address as a string.
     */
    String getMacAddress();
}
