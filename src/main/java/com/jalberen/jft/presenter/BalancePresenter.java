package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for balance payment queries; the error carries a code.
 */
public interface BalancePresenter {
    interface Listener {
        void onError(String code, String message);

        void onBalancePay(ResponseModel.BalancePay data);
    }

    void queryBalance(String amount, String orderNo, String swipingCard, String beginTime, String endTime);
}
