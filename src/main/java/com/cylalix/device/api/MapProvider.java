package com.cylalix.device.api;

import java.util.HashMap;

/**
 * Provides access to the internal raw data map
 *
 */
public interface MapProvider extends DeviceApi{
    /**
     * Retrieves the internal raw data map
     *
     * @return The raw HashMap
     */
    HashMap getRawMap();

    /**
     * Unlike getRawMap, this returns a typed map from string keys to string values.
     */
    HashMap<String,String> getResultMap();
}
