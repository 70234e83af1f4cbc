/*
 * Declares payment from the account balance, with a Listener taking either a
 * ResponseModel.BalancePay or an error message with a code.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface BalancePresenter {
    interface Listener {
        void onError(String message, String code);

        void onBalancePay(ResponseModel.BalancePay data);
    }

    /**
     * All five parameters are Strings, so the compiler cannot catch a swapped argument and callers
     * must keep this order.
     */
    void payWithBalance(String paymentNo, String password, String payType, String mercId, String tokenId);
}
