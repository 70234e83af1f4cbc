package com.cylalix.device.api;

import java.util.HashMap;

/**
 * Fetches a result map for a key, a flag byte and optional parameters
 *
 */
public interface KeyedResultProvider extends DeviceApi{
    /**
     * optionParams is varargs and may be empty.
     */
    HashMap<String, String> fetchKeyedResult(String keyParam, byte flagParam, Object... optionParams);
}
