/*
 * Card fields BaseSwiper decodes from BCD into strings: serial, account, expiry, track 2.
 */
package com.mf.mpos.g.response;

public class IcData extends ResultBase {
    public byte[] cardSerial;
    public byte[] accountNo;
    public byte[] cardExpiry;
    public byte[] track2;
}
