package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.other.GetRecord;
import com.dorvovan.oaf.other.WriteRecord;

/**
 * Stand-in for the older XGD SDK API's records and file interface (com.dorvovan.oaf.apiv2, not in
 * the tree), which com.dorvovan.oaf.mpos.OtherAPI implements.
 */
public interface RequestOtherInterface {
    void requestDeleteRecord(int timeout);

    void requestGetRecord(int index, GetRecord getRecord);

    void requestGetRecordCount();

    void requestWriteRecord(WriteRecord writeRecord);

    void requestDownloadFile(int size, String name);
}
