/*
 * Mutable holder wrapping one byte array through a setter and getter.
 */
package com.mf.mpos.callback;

public class RawData {
    byte []data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
