/*
 * Device API contract that evaluates one object and returns a boolean.
 */
package com.cylalix.device.api;

public interface ObjectEvaluator extends DeviceApi{
    boolean evaluateObject(Object hwFlag);
}
