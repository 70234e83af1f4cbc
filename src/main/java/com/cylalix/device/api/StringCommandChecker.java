package com.cylalix.device.api;

/**
 * Check whether the provided command string is accepted
 *
 * @param commandKey The command string to check
 * @return true if the command is accepted, false otherwise
 */
public interface StringCommandChecker extends DeviceApi { boolean acceptString(String commandKey);
}
