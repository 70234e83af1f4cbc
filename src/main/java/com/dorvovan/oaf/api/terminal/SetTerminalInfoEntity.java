package com.dorvovan.oaf.api.terminal;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to setting the merchant and terminal numbers: its state (0 success, 1
 * parameter error, 2 failed), read as Result1LLVar.
 */
public class SetTerminalInfoEntity {
    private final Result1LLVar result;

    public SetTerminalInfoEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getState() { return result.getState(); }
}
