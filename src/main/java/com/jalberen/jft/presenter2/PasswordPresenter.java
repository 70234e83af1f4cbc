/*
 * Sends registration and password requests behind an "operation in progress" dialog and reports to
 * one Listener. Each reply path closes the dialog before calling the listener. register calls
 * onSuccess only for a non-null reply, while updatePassword and verifyPasswordCode call onComplete
 * for any reply. Every error passes only the message to onFailed and drops the code.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.RegisterPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;

public final class PasswordPresenter implements RegisterPresenter {
    private Context context;
    private Listener callback;

    public PasswordPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void register(RequestModel.Register request) {
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                // A null success reply closes the dialog but reports nothing.
                if (model != null) {
                    PasswordPresenter.this.callback.onSuccess();
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                PasswordPresenter.this.callback.onFailed(msg);
            }
        });
    }

    @Override
    public void updatePassword(RequestModel.UpdatePassWord request) {
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                // Unlike register, the reply is not checked, so onComplete fires even for a null
                // model.
                callback.onComplete();
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                PasswordPresenter.this.callback.onFailed(msg);
            }
        });
    }

    @Override
    public void verifyPasswordCode(String phoneNo, String newPassword, String reEnter) {
        // Builds the same request type that updatePassword takes, but from three strings instead
        // of a prepared request, and sends no token.
        RequestModel.UpdatePassWord request = new RequestModel.UpdatePassWord();
        request.setPhoneNO(phoneNo);
        request.setNewPwd(reEnter);
        request.setReNewPwd(newPassword);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                callback.onComplete();
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                PasswordPresenter.this.callback.onFailed(msg);
            }
        });
    }
}
