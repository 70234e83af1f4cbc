package com.dorvovan.oaf.api.emv;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to setting an EMV parameter: its state (0 success), read as Result1LLVar.
 */
public class SetTlvResultEntity {
    private final Result1LLVar result;

    public SetTlvResultEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getState() { return result.getState(); }
}
