/*
 * Builds requests that send or check a verification code for a phone number, with the caller's
 * user type sent as the channel number, and reports results to one listener. Each request shows a
 * progress dialog that is dismissed before either callback. The two send methods differ only in
 * whether an image code is included. Both set isBrush to "00" just for business types "01" and
 * "03", while the check sets it every time.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;

public final class VerifyCodePresenter implements com.jalberen.jft.presenter.VerifyCodePresenter {
    private Context context;
    private com.jalberen.jft.presenter.VerifyCodePresenter.Listener callback;

    public VerifyCodePresenter(Context context, com.jalberen.jft.presenter.VerifyCodePresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void sendVerifyCodeWithImageCode(String phoneNo, String userType, String busineType, String imageCode) {
        RequestModel.SendVerifyCode verifyCodeRequest = new RequestModel.SendVerifyCode();
        verifyCodeRequest.setPhone(phoneNo);
        verifyCodeRequest.setChannelNo(userType);
        verifyCodeRequest.setBusineType(busineType);
        verifyCodeRequest.setImageCode(imageCode);
        // Only business types "01" and "03" set the flag; other types leave it unset on the
        // request.
        if ("01".equals(busineType) || "03".equals(busineType)) {
            verifyCodeRequest.setIsBrush("00");
        }
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(verifyCodeRequest, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                // Casting null yields null, so a null response reaches the listener as null; a
                // response of another type throws ClassCastException.
                ResponseModel.SendVerifyCode verifyCodeRequest = (ResponseModel.SendVerifyCode) response;
                callback.onVerifyCodeSent(verifyCodeRequest);
            }

            @Override
            public void onError(String returnCode, String returnMessage) {
                DialogUtils.dismissProgressDialog();
                callback.onError(returnMessage);
            }
        });
    }

    @Override
    public void sendVerifyCode(String phoneNo, String busineType, String userType) {
        RequestModel.SendVerifyCode verifyCodeRequest = new RequestModel.SendVerifyCode();
        verifyCodeRequest.setPhone(phoneNo);
        verifyCodeRequest.setChannelNo(userType);
        verifyCodeRequest.setBusineType(busineType);
        if ("01".equals(busineType) || "03".equals(busineType)) {
            verifyCodeRequest.setIsBrush("00");
        }
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(verifyCodeRequest, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                ResponseModel.SendVerifyCode verifyCodeRequest = (ResponseModel.SendVerifyCode) response;
                callback.onVerifyCodeSent(verifyCodeRequest);
            }

            @Override
            public void onError(String returnCode, String returnMessage) {
                DialogUtils.dismissProgressDialog();
                callback.onError(returnMessage);
            }
        });
    }

    @Override
    public void checkVerifyCode(String phoneNo, String busiType, String userType, String verifyCode) {
        RequestModel.VerifyCode verifyCodeRequest = new RequestModel.VerifyCode();
        verifyCodeRequest.setPhone(phoneNo);
        verifyCodeRequest.setChannelNo(userType);
        verifyCodeRequest.setBusineType(busiType);
        // Always set to "00", whatever the business type.
        verifyCodeRequest.setIsBrush("00");
        verifyCodeRequest.setVerifyCode(verifyCode);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(verifyCodeRequest, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                // The cast comes before the null check; casting null is allowed, so a null
                // response reaches the else branch.
                ResponseModel.VerifyCode verifyCodeRequest = (ResponseModel.VerifyCode) response;
                if (response != null) {
                    // Copies the phone number onto the result so the listener receives it with the
                    // check outcome.
                    verifyCodeRequest.setPhoneNo(phoneNo);
                    callback.onVerifyCodeChecked(verifyCodeRequest);
                } else {
                    // This branch runs only when response is null, so there is no server message
                    // to pass on.
                    callback.onError("");
                }
            }

            @Override
            public void onError(String returnCode, String returnMessage) {
                DialogUtils.dismissProgressDialog();
                callback.onError(returnMessage);
            }
        });
    }

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
}
