package com.cylalix.device.api;

import java.util.HashMap;

/**
 * Queries the device with multiple parameters
 * Returns a Map containing the query result.
 *
 * @param parameter1 First query parameter
 * @param parameter2 Second query parameter (byte-level option)
 * @param optionalParams Optional additional parameters
 * @return A Map containing the query result
 */
public interface CommandResultProvider extends DeviceApi{
        /**
         * The byte argument is a per-call option; optionalParams may be empty, and callers pass
         * new Object[0].
         */
        HashMap<String, String> fetchResult(Object parameter1, byte parameter2, Object... optionalParams);
}
