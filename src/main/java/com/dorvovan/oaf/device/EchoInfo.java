package com.dorvovan.oaf.device;

/**
 * The reader's echo of the bytes sent to it.
 */
public class EchoInfo {
    private final byte[] data;

    public EchoInfo(byte[] data) { this.data = data; }
}
