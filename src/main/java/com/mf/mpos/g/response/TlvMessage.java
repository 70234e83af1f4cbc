/*
 * Splits a device reply into tag-to-value entries and offers typed lookups over them. parseTlv
 * fills a map shared with every getter, so it must run first; a repeated tag keeps its last value.
 * Absent tags give null from the byte, string and hex getters and 0 from getTlvInt; the
 * ReadCardField overloads forward the field's byte code.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.message.ApduMessage;
import com.mf.mpos.util.ByteUtils2;

import java.util.HashMap;

public class TlvMessage extends ResultBase {
    HashMap<Byte, byte[]> tlvMap = new HashMap<Byte, byte[]>();

    public void parseTlv(ApduMessage apduMessage) {
        byte[] data = apduMessage.getData();
        int off = 0;
        // each entry: 1-byte tag, 2-byte big-endian length, then the value
        while (off < data.length) {
            byte tag = data[off++];
            // Fewer than two length bytes left ends parsing, dropping a trailing lone tag.
            if (data.length - off < 2) {
                break;
            }
            int len = bytesToInt(data, off, 2);
            off += 2;
            // A length running past the end stops parsing; entries stored earlier are kept.
            if (len > data.length - off) {
                break;
            }
            byte[] tlvv = new byte[len];
            System.arraycopy(data, off, tlvv, 0, len);
            tlvMap.put(tag, tlvv);
            off += len;
        }
    }

    public byte[] getTlv(byte tag) {
        return tlvMap.containsKey(tag) ? tlvMap.get(tag) : null;
    }

    static int bytesToInt(byte[] data) {
        return data != null ? bytesToInt(data, 0, data.length) : 0;
    }

    static int bytesToInt(byte[] data, int offset, int length) {
        int result = 0;
        if (data != null) {
            for (int i = 0; i < length; ++i) {
                // Big-endian: bytes 0x01 0x2C give 1*256 + 44 = 300.
                int t = (result << 8) + (data[offset + i] & 0xFF);
                result = t;
            }
        }
        return result;
    }

    public int getTlvInt(byte tag) {
        return bytesToInt(getTlv(tag));
    }

    public int getTlvInt(ReadCardResult2.ReadCardField tag) {
        return getTlvInt(tag.getCode());

    }

    public boolean isTlvTrue(ReadCardResult2.ReadCardField tag) {
        return isTlvTrue(tag.getCode());
    }

    public boolean isTlvTrue(byte tag) {
        // Only a value decoding to exactly 1 is true; an absent tag gives 0, hence false.
        int f = getTlvInt(tag);
        return f == 1;
    }

    public String getTlvString(byte tag) {
        // Uses the platform default charset.
        return getTlv(tag) != null ? new String(getTlv(tag)) : null;
    }

    public String getTlvString(ReadCardResult2.ReadCardField key) {
        return getTlvString(key.getCode());
    }


    public String getTlvHex(byte tag) {
        byte[] res = getTlv(tag);
        return res != null ? ByteUtils2.bytesToHex(res, res.length * 2, 0) : null;
    }

    public String getTlvHex(ReadCardResult2.ReadCardField key) {
        return getTlvHex(key.getCode());
    }


}
