package com.dorvovan.oaf.device;

/**
 * A command body of one parameter byte followed by variable data.
 */
public class Param1Var {
    private final byte param;
    private final byte[] data;

    public Param1Var(byte param, byte[] data) {
        this.param = param;
        this.data = data;
    }

    public byte[] toBytes() {
        byte[] out = new byte[1 + data.length];
        out[0] = param;
        System.arraycopy(data, 0, out, 1, data.length);
        return out;
    }
}
