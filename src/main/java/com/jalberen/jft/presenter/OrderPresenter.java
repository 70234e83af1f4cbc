package com.jalberen.jft.presenter;

/**
 * Contract for querying order records.
 */
public interface OrderPresenter {
    interface Listener {
        void onResult(String merchantNo, String orderNo);

        void onError(String message);
    }

    void queryOrderRecords(String mercId, String tokenId, String terminalId, String phoneNum, String bankNum, String cardImg);
}
