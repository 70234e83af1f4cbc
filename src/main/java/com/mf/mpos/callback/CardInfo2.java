/*
 * Public fields for card bytes and transaction-related text values.
 */
package com.mf.mpos.callback;

public class CardInfo2 {
    public byte []data;
    public String pan;
    public String expiry;
    public String amount;
    public String trace;
    public String authCode;
}
