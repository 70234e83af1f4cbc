package com.jalberen.jft.presenter;

/**
 * Paged record query for one settle date and merchant.
 */
public interface RecordQueryPresenter {
    void queryRecords(int pageIndex, int pageSize, String settleDate, String merchantNo);
}
