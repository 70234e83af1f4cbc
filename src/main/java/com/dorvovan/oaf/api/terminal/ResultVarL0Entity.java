package com.dorvovan.oaf.api.terminal;

/**
 * The reader's answer to a file download step, as it sends it.
 */
public class ResultVarL0Entity {
    private final byte[] var;

    public ResultVarL0Entity(byte[] var) { this.var = var; }

    public byte[] getVar() { return var; }
}
