/*
 * Declares registration, a password code check and a password update, sharing one Listener with
 * success, failure and complete callbacks.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.RequestModel;

public interface RegisterPresenter {
    interface Listener {
        void onSuccess();

        void onFailed(String message);

        void onComplete();
    }

    void register(RequestModel.Register request);

    /**
     * Takes the phone number, the password and its confirmation as three Strings.
     */
    void verifyPasswordCode(String phoneNo, String password, String confirmPassword);

    void updatePassword(RequestModel.UpdatePassWord request);
}
