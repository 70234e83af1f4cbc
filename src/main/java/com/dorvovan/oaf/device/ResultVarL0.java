package com.dorvovan.oaf.device;

/**
 * The reader's answer to a file download step, as it sends it.
 */
public class ResultVarL0 {
    private final byte[] var;

    public ResultVarL0(byte[] var) { this.var = var; }

    public byte[] getVar() { return var; }
}
