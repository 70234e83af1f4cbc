package com.dorvovan.libpboc.callback;

/**
 * Stand-in for the EMV kernel's card-number prompt (com.dorvovan.libpboc, not in the tree).
 */
public class ConfirmCardNoInfo {
    private String cardNo = "";

    public String getCardNo() { return cardNo; }
}
