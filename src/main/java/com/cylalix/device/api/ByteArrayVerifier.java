package com.cylalix.device.api;

import com.cylalix.e.errors.StateCallback;

/**
 * Verifies a byte array and triggers a state callback, returning true if confirmed
 */
public interface ByteArrayVerifier extends DeviceApi {
    /**
     * @param data The byte array to verify
     * @param stateCallback Callback to track or react to state changes
     * @return true if verification is confirmed, false otherwise
     */
    boolean verifyBytes(byte[] data, StateCallback stateCallback);
}
