/*
 * Same fields as NamedByte: a result code, a byte value and a name.
 */
package com.mf.mpos.g.response;

public class NamedByteAlt extends ResultBase {
    public byte value;
    public String name;
}
