package com.jalberen.jft.presenter;

/**
 * Sends the bank-card auth request; it carries no result and no error, so these come back by
 * another path.
 */
public interface BankCardAuthPresenter {
    void authBankCard();
}
