package com.dorvovan.common;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the XGD SDK's growing byte buffer (com.dorvovan.common, not in the tree).
 */
public class AutoIncreaseBuffer extends ByteArrayOutputStream {
    @Override
    public void write(byte[] data) {
        write(data, 0, data.length);
    }
}
