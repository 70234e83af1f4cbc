package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for sending and checking verification codes.
 */
public interface VerifyCodePresenter {
    interface Listener {
        void onVerifyCodeSent(ResponseModel.SendVerifyCode data);

        void onError(String message);

        void onVerifyCodeChecked(ResponseModel.VerifyCode data);
    }

    void sendVerifyCode(String verifyCode, String mobile, String token);

    /**
     * Check and resend take a month argument that send does not.
     */
    void checkVerifyCode(String verifyCode, String mobile, String token, String month);

    void resendVerifyCode(String verifyCode, String mobile, String token, String month);
}
