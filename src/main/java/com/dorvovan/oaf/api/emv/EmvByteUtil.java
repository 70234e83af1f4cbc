package com.dorvovan.oaf.api.emv;

import com.dorvovan.common.ByteUtils;

/**
 * The body of a CAPK or AID command: the operation code (1 clear, 2 add, 3 delete, 4 read all, 5
 * read one), the data's two-byte BCD length and the data.
 */
public class EmvByteUtil {
    private final byte operation;
    private final byte[] data;

    public EmvByteUtil(byte operation, byte[] data) {
        this.operation = operation;
        this.data = data;
    }

    public byte[] toBytes() {
        byte[] length = ByteUtils.int2BCDByteArray(data.length);
        byte[] out = new byte[3 + data.length];
        out[0] = operation;
        out[1] = length[0];
        out[2] = length[1];
        System.arraycopy(data, 0, out, 3, data.length);
        return out;
    }
}
