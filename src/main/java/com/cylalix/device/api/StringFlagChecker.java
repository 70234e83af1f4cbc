/*
 * Device API contract that checks one string code and returns a boolean.
 */
package com.cylalix.device.api;

public interface StringFlagChecker extends DeviceApi{
     boolean checkFlag(String flagCode);
}
