package com.cylalix.device.api;

/**
 * Provides the device status flags
 *
 */
public interface StatusFlagsProvider extends DeviceApi{
    /**
     * The length and meaning of each array entry are set by the implementation.
     */
    boolean[] getStatusFlags();
}
