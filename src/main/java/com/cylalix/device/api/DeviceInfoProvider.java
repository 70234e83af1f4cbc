package com.cylalix.device.api;

import java.util.HashMap;

/**
 * Provides device information
 *
 * Returns a map of device metadata
 *
 */
public interface DeviceInfoProvider extends DeviceApi{
    /**
     * Each entry maps a metadata name to its string value.
     */
    HashMap<String, String> getDeviceInfo();
}
