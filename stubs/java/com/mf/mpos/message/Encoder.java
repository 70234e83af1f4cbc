package com.mf.mpos.message;

/**
 * Stand-in for the MF mpos SDK's request writer (com.mf.mpos.message, not in the tree): the
 * writes that the request classes make. The SDK hands one in; no reader is reachable here, so
 * nothing writes a request.
 */
public interface Encoder {
    void writeByte(byte value);

    void writeBytes(byte[] data);

    void writeFixed(byte[] data, int length);

    void writeBlock(byte[] data);

    void writeString(String text);

    void writeText(String text);
}
