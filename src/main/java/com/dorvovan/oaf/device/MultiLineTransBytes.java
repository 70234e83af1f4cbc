package com.dorvovan.oaf.device;

/**
 * The byte form of lines for the reader's screen, for the older API (see the SDK's
 * com.dorvovan.oaf.api.display.MultiLineTransBytes).
 */
public class MultiLineTransBytes {
    public static byte[] toBytes(MultiLineAttributes attributes) {
        return com.dorvovan.oaf.api.display.MultiLineTransBytes.toBytes(attributes, false);
    }
}
