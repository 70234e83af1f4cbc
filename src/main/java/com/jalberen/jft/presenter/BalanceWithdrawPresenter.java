/*
 * Declares a query of balance withdrawals by merchant id and token, with a Listener for the result
 * or a message and code.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface BalanceWithdrawPresenter {
    interface Listener {
        void onError(String message, String code);

        void onBalanceWithdrawsLoaded(ResponseModel.BalanceWithDraws data);
    }

    void queryBalanceWithdraws(String mercId, String tokenId);
}
