/*
 * Declares the account screen's contract: five load methods plus refreshAccount, and a Listener
 * with one callback per ResponseModel type. Trade switch failures get their own onSwitchError,
 * kept apart from the general onError.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface AccountPresenter {
    interface Listener {
        void onTradeSwitch(ResponseModel.TradeSwitch data);

        void onSwitchError(String message);

        void onAccountAmount(ResponseModel.AccountAmount data);

        void onAccountProfile(ResponseModel.AccountProfile data);

        void onAccountVip(ResponseModel.AccountVip data);

        void onAuthStatus(ResponseModel.AuthStatus data);

        void onError(String message);
    }

    void loadTradeSwitch();

    void loadAccountAmount();

    void loadAccountProfile();

    void loadAccountVip();

    void loadAuthStatus();

    void refreshAccount();
}
