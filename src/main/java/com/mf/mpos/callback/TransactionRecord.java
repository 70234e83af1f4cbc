/*
 * Public fields for one transaction: a boxed status byte and text details.
 */
package com.mf.mpos.callback;

public class TransactionRecord {

    public Byte status;

    public String cardNo;

    public String cardType;

    public String amount;

    public String reference;
}
