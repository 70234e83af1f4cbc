package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface LotterySystemPresenter {
    interface Listener {
        void onLotterySystem(ResponseModel.InLotterySystem data);

        void onLotterySystemError(String message, String code);
    }

    /**
     * agreeFlag is passed as a String, not a boolean, after the token and merchant id.
     */
    void requestLotterySystem(String tokenId, String mercId, String agreeFlag);
}
