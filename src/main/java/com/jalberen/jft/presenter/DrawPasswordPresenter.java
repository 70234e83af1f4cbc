package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for changing the draw password; the error carries a code.
 */
public interface DrawPasswordPresenter {
    interface Listener {
        void onDrawPasswordLoaded(ResponseModel.DrawPassWord data);

        void onError(String message, String code);
    }

    void updateDrawPassword(String tokenId, String accountNo, String oldPassword, String newPassword, String reNewPassword);
}
