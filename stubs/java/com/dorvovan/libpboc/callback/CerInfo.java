package com.dorvovan.libpboc.callback;

/**
 * Stand-in for the EMV kernel's cardholder-certificate prompt (com.dorvovan.libpboc, not in the
 * tree).
 */
public class CerInfo {
    private String cerName = "";
    private String cerNo = "";

    public String getCerName() { return cerName; }

    public String getCerNo() { return cerNo; }
}
