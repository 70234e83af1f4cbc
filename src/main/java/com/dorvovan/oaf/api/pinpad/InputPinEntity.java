package com.dorvovan.oaf.api.pinpad;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to a PIN entry: a result (0 entered, -1 Enter with no PIN, 1 cancelled, 2
 * timed out, 3 other error, 4 no PIN key) and the PIN block, read as Result1LLVar.
 */
public class InputPinEntity {
    private final Result1LLVar result;

    public InputPinEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getResult() { return result.getState(); }

    public byte[] getData() { return result.getData(); }
}
