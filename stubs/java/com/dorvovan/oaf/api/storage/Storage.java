package com.dorvovan.oaf.api.storage;

/**
 * Stand-in for the XGD SDK's record-storage interface (com.dorvovan.oaf.api, not in the tree); the
 * SDK implements it in com.dorvovan.oaf.api (StorageImpl).
 */
public interface Storage {
    void writeRecord(int recordId, byte[] bytesData, OnStorageListener listener);

    void readRecord(int recordId, OnStorageListener listener);

    void deleteAllRecord(OnStorageListener listener);

    void deleteOneRecord(int recordId, OnStorageListener listener);
}
