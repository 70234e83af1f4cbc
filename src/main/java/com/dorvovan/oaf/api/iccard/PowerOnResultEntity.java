package com.dorvovan.oaf.api.iccard;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to a card power-on: a state (0 powered, 1 parameter error, 2 wrong card
 * type, 3 other error) (read as Result1LLVar).
 */
public class PowerOnResultEntity {
    private final Result1LLVar result;

    public PowerOnResultEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getState() { return result.getState(); }
}
