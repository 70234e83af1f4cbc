package com.dorvovan.libpboc;

/**
 * Stand-in for the EMV kernel's transaction result (com.dorvovan.libpboc, not in the tree): the
 * reader's answer to a PBOC or qPBOC start.
 */
public class EmvResult {
    private final byte[] response;
    private boolean qpboc;

    public EmvResult(byte[] response) {
        this.response = response;
    }

    public byte[] getResponse() { return response; }

    public void setQpboc(boolean qpboc) { this.qpboc = qpboc; }
}
