/*
 * Merges device callbacks and card events into the single listener type the readers are given.
 */
package com.elvotro.bluetooth2;

public interface CardListener extends DeviceCallback, CardEventListener {
}
