package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to a MAC calculation: a state (0 success, 1 algorithm not supported, 2 no
 * key) and the MAC, read as Result1LLVar.
 */
public class CalculationMacEntity {
    private final Result1LLVar result;

    public CalculationMacEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getState() { return result.getState(); }

    public byte[] getMacData() { return result.getData(); }
}
