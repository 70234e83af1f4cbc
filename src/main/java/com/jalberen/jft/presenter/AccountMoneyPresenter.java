package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for loading account money and checking a real card.
 */
public interface AccountMoneyPresenter {
    interface Listener {
        void onStart();

        void onAccountMoneyLoaded(ResponseModel.AccountMoneyData data);

        void onError(String message);

        /**
         * Withdrawal failures are reported apart from load failures.
         */
        void onWithdrawError(String message);
    }

    void loadAccountMoney(int setType);

    /**
     * Takes the set type, card id and card number for the real-card check.
     */
    void checkRealCardInfo(int setType, String cardId, String cardNo);
}
