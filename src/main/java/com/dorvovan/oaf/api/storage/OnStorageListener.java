package com.dorvovan.oaf.api.storage;

public interface OnStorageListener {
    void onReadRecordResult(byte[] record);

    void onWriteRecordResult(WriteRecordResultEnum result);

    void onDeleteRecordResult(DeleteRecordResultEnum result);
}
