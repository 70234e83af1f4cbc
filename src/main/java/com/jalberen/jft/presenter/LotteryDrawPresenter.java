package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for querying a lottery draw result by merchant and token.
 */
public interface LotteryDrawPresenter {
    interface Listener {
        void onError(String message, String code);

        void onLotteryDrawResult(ResponseModel.QueryLotteryDraw data);
    }

    void queryLotteryDraw(String mercId, String tokenId);
}
