package com.cylalix.device.api;

public interface TripleStringQuery extends DeviceApi {
    /**
     * Queries three strings and returns status flags
     * @param cardRefId first string
     * @param securityCode second string
     * @param expiryMonth third string
     * @return array of boolean flags indicating result
     */
    boolean[] queryFlags(String cardRefId,
                         String securityCode,
                         String expiryMonth);
}
