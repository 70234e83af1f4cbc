package com.mf.mpos.card;

/**
 * One BER-TLV entry as ByteUtils2.parseTag and parseLength read it.
 */
public class TlvEntry {
    public int tag;
    public int length;
    public byte[] value;

    public boolean matches(EmvTag emvTag) {
        return tag == emvTag.getTag();
    }
}
