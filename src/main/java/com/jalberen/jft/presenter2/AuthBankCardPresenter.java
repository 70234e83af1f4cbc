/*
 * Sends a bank-card authentication request for the current session and reports the result to a
 * DataCallback. The token and merchant id are not passed in but read from SpManager when
 * authBankCard runs, so they must be stored before it is called. A progress dialog is shown before
 * the send. Both the success path and the error path dismiss it before the callback runs, so the
 * callback never sees the dialog still open.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.BankCardAuthPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * Runs the bank-card auth request, using stored token and merchant ids.
 */
public class AuthBankCardPresenter implements BankCardAuthPresenter {
    /**
     * Used to show the progress dialog and to look up its text from resources.
     */
    private Context context;
    private DataCallback callback;

    public AuthBankCardPresenter(Context context, DataCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void authBankCard() {
        RequestModel.AuthBankCard model = new RequestModel.AuthBankCard();
        model.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        model.setMercId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        DialogUtils.showProgressDialog(this.context,this.context.getResources().getString(R.string.operation_ing));
        // The send is asynchronous: authBankCard returns at once, and the result arrives later
        // through one of the two methods below.
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel appServerResponseModel) {
                DialogUtils.dismissProgressDialog();
                // The cast assumes the reply is the AuthBankCard subtype. Any other subtype throws
                // ClassCastException here, after the dialog is already dismissed. A null reply
                // passes the cast and reaches onSuccess as null.
                ResponseModel.AuthBankCard data = (ResponseModel.AuthBankCard) appServerResponseModel;
                AuthBankCardPresenter.this.callback.onSuccess(data);
            }
            @Override
            public void onError(String errorCode, String errorMsg) {
                DialogUtils.dismissProgressDialog();
                // Only the message reaches the listener; the error code is discarded.
                AuthBankCardPresenter.this.callback.onFailure(errorMsg);
            }
        });
    }
}
