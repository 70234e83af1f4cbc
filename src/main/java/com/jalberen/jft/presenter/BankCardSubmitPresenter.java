/*
 * Declares submitting a RequestModel.BankCardAdd, with a Listener for success or an error message.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.RequestModel;

public interface BankCardSubmitPresenter {
    interface Listener {
        void onSubmitSuccess();

        void onSubmitError(String message);
    }

    void submitBankCard(RequestModel.BankCardAdd request);
}
