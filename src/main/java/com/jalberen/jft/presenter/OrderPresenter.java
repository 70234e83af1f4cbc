package com.jalberen.jft.presenter;

/**
 * Contract for querying order records.
 */
public interface OrderPresenter {
    interface Listener {
        void onResult(String merchantNo, String orderNo);

        void onError(String message);
    }

    void queryOrderRecords(String amount, String orderNo, String beginTime, String endTime, String remark, String deviceId);
}
