package com.dorvovan.oaf.device;

/**
 * The reader's answer to switching its Bluetooth on or off.
 */
public class BtOp {
    private final byte result;

    public BtOp(byte result) { this.result = result; }
}
