/*
 * EMV query result; BaseSwiper reads emvAid as a buffer of emvLength bytes, plus randomData.
 */
package com.mf.mpos.g.response;

public class EmvData extends ResultBase {
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public byte[] randomData;
    public byte[] emvAid;
    public int emvLength;
}
