/*
 * Device API contract that verifies one object and answers true or false.
 */
package com.cylalix.device.api;

public interface ObjectVerifier extends DeviceApi{
    boolean verifyObject(Object hwFlag);
}
