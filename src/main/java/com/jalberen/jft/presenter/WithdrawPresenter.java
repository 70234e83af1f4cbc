/*
 * Declares submitting a WithDrawRequest, with a Listener for success or a failure message.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.WithDrawRequest;

public interface WithdrawPresenter {
    interface Listener {
        void onWithdrawSucceeded();

        void onWithdrawFailed(String message);
    }

    void submitWithdraw(WithDrawRequest request);
}
