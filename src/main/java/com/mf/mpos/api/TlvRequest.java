/*
 * Builds a request payload in a 4096-byte buffer. The constructor writes the operation id as tag
 * 0, then each append adds a two-byte big-endian tag, a two-byte big-endian length and the value.
 * Callers must keep the total within the buffer.
 */
package com.mf.mpos.api;

import com.mf.mpos.util.ByteUtils2;

public class TlvRequest {
    byte []data=null;
    int length=0;
    public TlvRequest(int id)
    {
        data=new byte[4096];
        this.length=0;
        this.appendInt(0,id);
    }

    public byte []getData(){
        return this.data;
    }
    public int getLength(){
        return this.length;
    }

    public int appendTlv(int tag, byte[] value){
        data[length++] = (byte)(tag / 256);
        data[length++] = (byte)(tag % 256);

        short vlen = (short)value.length;
        data[length++] = (byte)(vlen / 256);
        data[length++] = (byte)(vlen % 256);
        System.arraycopy(value, 0, data, length, vlen);


        length += vlen;
        return length;
    }
    /**
     * Value bytes are little-endian, so appendInt(0, 5) writes 00 00 00 04 05 00 00 00.
     */
    public int appendInt(int tag, int value){
        byte[] buffer=new byte[4];

        buffer[0] = (byte)(value & 0xFF);
        buffer[1] = (byte)((value >> 8 ) & 0xFF);
        buffer[2] = (byte)((value >> 16) & 0xFF);
        buffer[3] = (byte)((value >> 24) & 0xFF);

        return appendTlv(tag, buffer);
    }
    /**
     * Encodes with the platform default charset.
     */
    public int appendText(int tag, String value) {
        return appendTlv(tag, value.getBytes());
    }
    public int appendHex(int tag, String value){
        byte[] buffer=ByteUtils2.hexToBytes(value,0,value.length(),0);

        return appendTlv(tag, buffer);
    }
}
