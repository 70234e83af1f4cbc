package com.cylalix.device.api;

/**
 * Check whether the device is currently connected to a specific address
 *
 * @param address Device address or identifier to check connection
 * @return true if the device is connected, false otherwise
 */
public interface ConnectionChecker extends DeviceApi{
    /**
     * The check is for the given address only, not for any connection at all.
     */
    boolean isConnectedTo(String address);
}
