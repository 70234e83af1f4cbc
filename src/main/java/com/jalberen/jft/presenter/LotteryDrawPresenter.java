package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for querying a lottery draw result by amount and order.
 */
public interface LotteryDrawPresenter {
    interface Listener {
        void onError(String code, String message);

        void onLotteryDrawResult(ResponseModel.QueryLotteryDraw data);
    }

    void queryLotteryDraw(String amount, String orderNo);
}
