/*
 * Declares verifying a mobile number, with a Listener for ResponseModel.MobileNOVerify or an error
 * message.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface MobileNoVerifyPresenter {
    interface Listener {
        void onMobileNoVerify(ResponseModel.MobileNOVerify data);

        void onMobileNoVerifyError(String message);
    }

    void requestMobileNoVerify(String mobile);
}
