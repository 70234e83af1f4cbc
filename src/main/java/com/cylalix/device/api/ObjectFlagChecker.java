package com.cylalix.device.api;

/**
 * Checks whether the given object matches a specific condition
 *
 * @param commandData Command data object to verify
 * @return true if the object satisfies the condition, false otherwise
 */
public interface ObjectFlagChecker extends DeviceApi{
    /**
     * The argument is untyped command data; implementations decide which types they accept.
     */
    boolean checkFlagObject(Object commandData);
}
