package com.cylalix.device.api;

/**
 * Maps one key string to another value string.
 */
public interface ValueLookup extends DeviceApi{
    /**
     * Lookup a corresponding value for a given key string.
     * @param key input key string
     * @return mapped value string
     */
    String lookupValue(String key);
}
