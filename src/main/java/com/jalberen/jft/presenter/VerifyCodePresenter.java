package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Declares sending a verify code, with or without an image code, and checking one.
 */
public interface VerifyCodePresenter {
    interface Listener {
        void onVerifyCodeSent(ResponseModel.SendVerifyCode data);

        void onError(String message);

        void onVerifyCodeChecked(ResponseModel.VerifyCode data);
    }

    void sendVerifyCode(String phoneNo, String busineType, String userType);

    /**
     * userType comes before busineType here, the reverse of sendVerifyCode; all are Strings, so a
     * swap still compiles.
     */
    void sendVerifyCodeWithImageCode(String phoneNo, String userType, String busineType, String imageCode);

    void checkVerifyCode(String phoneNo, String busiType, String userType, String verifyCode);
}
