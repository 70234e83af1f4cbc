/*
 * Result code plus a single byte-array payload.
 */
package com.mf.mpos.g.response;

public class ByteData extends ResultBase {
    public byte[] data;
}
