package com.cylalix.device.api;

/**
 * Check whether a given object and flag meet a certain condition
 *
 * @param objectType Object to check
 * @param flags Additional flags or options for the check
 * @return true if condition is satisfied, false otherwise
 */
public interface ObjectByteChecker extends DeviceApi{
    /**
     * The flags byte changes how the object is checked; both must meet the condition.
     */
    boolean checkObjectByte(Object objectType, byte flags);
}
