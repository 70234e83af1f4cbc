package com.dorvovan.libpboc.callback;

/**
 * Stand-in for the EMV kernel's PIN prompt (com.dorvovan.libpboc, not in the tree): 1 is an
 * offline PIN checked by the card, and the tries left.
 */
public class InputPwdInfo {
    private int iccEncryptWay;
    private int pinTryCount;

    public int getIccEncryptWay() { return iccEncryptWay; }

    public int getPinTryCount() { return pinTryCount; }
}
