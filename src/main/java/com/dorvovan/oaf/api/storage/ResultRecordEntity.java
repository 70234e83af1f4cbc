package com.dorvovan.oaf.api.storage;

import com.dorvovan.oaf.key.Result1LLVar;

/**
 * The reader's answer to reading a record: the record, read as Result1LLVar.
 */
public class ResultRecordEntity {
    private final Result1LLVar result;

    public ResultRecordEntity(byte[] data) {
        result = new Result1LLVar(data, data.length, null);
    }

    public byte[] getRecord() { return result.getData(); }
}
