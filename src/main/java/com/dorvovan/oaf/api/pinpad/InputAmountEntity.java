package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to an amount entry: a result (0 entered, 1 cancelled, 2 timed out, 3 other error), read as Result1LLVar.
 */
public class InputAmountEntity {
    private final Result1LLVar result;

    public InputAmountEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getResult() { return result.getState(); }
}
