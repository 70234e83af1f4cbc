/*
 * Declares verifying a phone number, with a Listener for ResponseModel.PhoneNOVerify or an error.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface PhoneVerifyPresenter {
    interface Listener {
        void onPhoneVerified(ResponseModel.PhoneNOVerify data);

        void onPhoneVerifyError(String message);
    }

    void requestPhoneVerify(String phone);
}
