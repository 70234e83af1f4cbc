/*
 * Result code plus a value array preallocated with eight bytes.
 */
package com.mf.mpos.g.response;

public class Nonce extends ResultBase {
    public byte[] value = new byte[8];
}
