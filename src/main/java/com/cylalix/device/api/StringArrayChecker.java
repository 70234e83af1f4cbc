package com.cylalix.device.api;

/**
 * Check whether the given string array is accepted
 *
 * @param commandArray Array of command strings to check
 * @return true if accepted, false otherwise
 */
public interface StringArrayChecker extends DeviceApi{
    /**
     * The argument is varargs, so calling with no arguments passes an empty array rather than
     * null.
     */
    boolean checkStrings(String... commandArray);
}
