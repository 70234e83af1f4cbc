/*
 * Device API contract that validates one string parameter and returns a boolean.
 */
package com.cylalix.device.api;

public interface StringValidator extends DeviceApi{
    boolean validateString(String param);
}
