package com.dorvovan.oaf.api.storage;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to deleting the records: its state (0 success), read as Result1LLVar.
 */
public class DeleteRecordEntity {
    private final Result1LLVar result;

    public DeleteRecordEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public int getState() { return result.getState(); }
}
