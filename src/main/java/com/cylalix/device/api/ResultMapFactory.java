/*
 * Two device queries that take a command key, two bytes and optional arguments and return a string
 * map; queryDevice also takes an expected status.
 */
package com.cylalix.device.api;

import java.util.HashMap;

public interface ResultMapFactory extends DeviceApi{

    HashMap<String, String> queryDevice(String commandKey, String invoker, byte payAmounts, byte cardType, String expectedStatus, Object... mappingParams);

    HashMap<String, String> queryDeviceDefault(String commandKey, String responseCode, byte payAmounts, byte cardType, Object... mappingParams);
}
