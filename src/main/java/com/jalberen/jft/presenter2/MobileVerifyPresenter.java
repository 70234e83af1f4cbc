/*
 * Asks the server to verify a mobile number, showing a progress dialog while the request runs. It
 * reports either the typed reply or an error description to the listener.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.MobileNoVerifyPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;

public final class MobileVerifyPresenter implements MobileNoVerifyPresenter {

    private MobileNoVerifyPresenter.Listener callback;
    private Context context;

    public MobileVerifyPresenter(Context context, MobileNoVerifyPresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void requestMobileNoVerify(String mobile) {
        RequestModel.MobileNOVerify data = new RequestModel.MobileNOVerify();
        data.setPhoneNO(mobile);
        // The channel number is a fixed value sent with every verification request.
        data.setChannelNo("02");
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(data, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel data) {
                // The dialog is dismissed in both reply paths before the listener is called.
                DialogUtils.dismissProgressDialog();
                if (data != null) {
                    ResponseModel.MobileNOVerify verify = (ResponseModel.MobileNOVerify) data;
                    callback.onMobileNoVerify(verify);
                } else {
                    // A null reply is reported through the error method with an empty message.
                    callback.onMobileNoVerifyError("");
                }
            }

            @Override
            public void onError(String code, String desc) {
                DialogUtils.dismissProgressDialog();
                // Only the server's description is forwarded; the code is dropped.
                callback.onMobileNoVerifyError(desc);
            }
        });
    }
}
