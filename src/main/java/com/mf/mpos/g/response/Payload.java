/*
 * Result code plus a validity flag and a byte-array payload.
 */
package com.mf.mpos.g.response;

public class Payload extends ResultBase {
    public boolean valid;
    public byte[] data;
}
