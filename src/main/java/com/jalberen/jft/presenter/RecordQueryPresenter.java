package com.jalberen.jft.presenter;

/**
 * Paged record query bounded by begin and end times.
 */
public interface RecordQueryPresenter {
    void queryRecords(int page, int size, String beginTime, String endTime);
}
