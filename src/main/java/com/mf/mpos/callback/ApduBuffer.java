/*
 * Mutable holder for one byte array; getDefaultData returns null regardless of state.
 */
package com.mf.mpos.callback;

public class ApduBuffer {
    byte[] data = null;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getDefaultData() {
        return null;
    }

}
