/*
 * Declares submitting a phone change or a registration and requesting a refresh. The modify-record
 * result comes back as a success flag, a message and the data in one callback.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;

public interface ModifyPhonePresenter {
    interface Listener {
        void onModifyPhone(ResponseModel.ModifyPhone data);

        /**
         * Only registration has an error callback with a code; onModifyPhone has no error
         * counterpart.
         */
        void onRegister(ResponseModel.Register data);

        void onRegisterError(String message, String code);

        void onModifyRecord(boolean success, String message, ResponseModel.ModifyRecord data);
    }

    void submitModifyPhone(RequestModel.ModifyPhone request);

    void submitRegister(RequestModel.Register request);

    void requestRefresh();
}
