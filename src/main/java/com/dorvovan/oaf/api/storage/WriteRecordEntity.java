package com.dorvovan.oaf.api.storage;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to writing (or deleting) a record: its state (0 success, 1 no space, 2 record too long, 3 other error), read as Result1LLVar.
 */
public class WriteRecordEntity {
    private final Result1LLVar result;

    public WriteRecordEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getState() { return result.getState(); }
}
