/*
 * Sends three account requests through the shared HTTP manager and reports each one to a single
 * Listener. The caller builds the registration and phone-change requests, while the modify-record
 * query is built here from the stored token and INMNO value. None of the methods shows a progress
 * dialog; each only calls the dismiss helper when its reply arrives. Register and phone-change
 * errors share onRegisterError, which receives the message before the code.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.ModifyPhonePresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public final class ModifyPhonePresenterImpl implements ModifyPhonePresenter {
    private Context context;
    private Listener callback;

    public ModifyPhonePresenterImpl(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void submitRegister(RequestModel.Register request) {
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                // A null success reply triggers no callback at all.
                if (model != null) {
                    // The cast assumes the manager returns the register type for this request; any
                    // other type throws ClassCastException.
                    ResponseModel.Register response = (ResponseModel.Register) model;
                    ModifyPhonePresenterImpl.this.callback.onRegister(response);
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onRegisterError(msg, code);
            }
        });
    }

    @Override
    public void submitModifyPhone(RequestModel.ModifyPhone request) {
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel model) {
                DialogUtils.dismissProgressDialog();
                // As with registration, a null reply produces no listener call.
                if (model != null) {
                    ResponseModel.ModifyPhone response = (ResponseModel.ModifyPhone) model;
                    ModifyPhonePresenterImpl.this.callback.onModifyPhone(response);
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onRegisterError(msg, code);
            }
        });
    }

    @Override
    public void requestRefresh() {
        RequestModel.ModifyRecord request = new RequestModel.ModifyRecord();
        request.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        request.setInMno(SpManager.getDecryptedStringOrEmpty("INMNO"));
        // The callback is typed directly to ModifyRecord, so no cast is needed and the reply is
        // forwarded even when null.
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel.ModifyRecord>() {
            @Override
            public void onSuccess(ResponseModel.ModifyRecord response) {
                DialogUtils.dismissProgressDialog();
                // The result is reported through one method: true with no message and the record,
                // or false with the error message and no record.
                callback.onModifyRecord(true, null, response);
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.dismissProgressDialog();
                callback.onModifyRecord(false, msg, null);
            }
        });
    }
}
