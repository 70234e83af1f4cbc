package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for changing the pay password.
 */
public interface UpdatePayPasswordPresenter {
    interface Listener {
        void onPayPasswordUpdated(ResponseModel.UpdatePayPassword data);

        void onUpdateError(String code, String message);
    }

    /**
     * Five String arguments in a fixed order: old, new, repeat, code and pay password.
     */
    void updatePayPassword(String oldPassword, String newPassword, String repeatPassword, String verifyCode, String payPassword);
}
