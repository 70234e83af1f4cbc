package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to a text entry: a result (0 entered, 1 cancelled, 2 timed out, other: error), read as Result1LLVar.
 */
public class InputTextEntity {
    private final Result1LLVar result;

    public InputTextEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getResult() { return result.getState(); }
}
