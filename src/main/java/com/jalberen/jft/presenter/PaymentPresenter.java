/*
 * Declares paying on a PosDevice, submitting an order, querying, retrying and cancelling a
 * payment. Result callbacks carry a success flag, the amount and a message; order results add a
 * code.
 */
package com.jalberen.jft.presenter;

import com.torrofen.devicelibrary.device.PosDevice;

public interface PaymentPresenter {
    interface Listener {
        void onPaymentCancelled();

        void onPaymentError(String message);

        void onPaymentResult(boolean success, String amount, String resultMessage);

        void onOrderResult(boolean success, String amount, String code, String resultMessage);

        void onQueryError(String message);

        void onQueryResult(boolean success, String amount, String resultMessage);
    }

    void retryPayment();

    void queryPayment(String uuid, String sessionId);

    /**
     * Same as submitOrder but with posType inserted between orderAmount and sessionId, so the
     * positions of the later Strings differ.
     */
    void submitOrderDetail(String orderAmount, String posType, String sessionId, String tradeAddress, String sn, String batNo, String flowingNumber);

    void submitOrder(String orderAmount, String sessionId, String tradeAddress, String sn, String batNo, String flowingNumber);

    void payWithDevice(PosDevice device, String amount, String payType);

    void cancelPayment();
}
