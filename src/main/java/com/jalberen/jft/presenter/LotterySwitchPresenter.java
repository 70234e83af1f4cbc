package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Declares requesting the lottery switch by token, with a Listener for the result or a message and
 * code.
 */
public interface LotterySwitchPresenter {
    interface Listener {
        void onLotterySwitch(ResponseModel.GetLotterySwitch data);

        void onLotterySwitchError(String message, String code);
    }

    void requestLotterySwitch(String tokenId);
}
