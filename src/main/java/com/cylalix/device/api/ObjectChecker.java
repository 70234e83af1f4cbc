/*
 * Device API contract that checks one object and returns a boolean.
 */
package com.cylalix.device.api;

public interface ObjectChecker extends DeviceApi{
     boolean checkObject(Object objSymbol);
}
