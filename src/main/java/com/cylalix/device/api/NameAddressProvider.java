package com.cylalix.device.api;

/**
 * Provides the name and address of the device
 *
 */
public interface NameAddressProvider extends DeviceApi{

    /**
     * Returns the device name; getAddress returns its address separately.
     */
    String getName();
    String getAddress();
}
