/*
 * Same fields as ByteBlock: a result code, a byte array and a length.
 */
package com.mf.mpos.g.response;

public class ByteBlockTwo extends ResultBase {
    public int length;
    public byte[] data;
}
