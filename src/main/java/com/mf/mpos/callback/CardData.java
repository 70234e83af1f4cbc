/*
 * Public fields for card details plus IC data and track-2 bytes.
 */
package com.mf.mpos.callback;

public class CardData {
    public String cardNo;

    public String holderName;

    public String expiry;

    public String serviceCode;

    public byte []icData;
    public byte []track2Data;
}
