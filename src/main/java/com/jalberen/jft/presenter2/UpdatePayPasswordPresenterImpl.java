/*
 * Sends a pay-password change with the caller's token, merchant id and the old, new and
 * confirmation passwords, and reports the server's answer to the listener. It shows no progress
 * dialog, unlike the other presenters here.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.UpdatePayPasswordPresenter;
import com.jalberen.jft.utils.HttpRequestManager;

public class UpdatePayPasswordPresenterImpl implements UpdatePayPasswordPresenter {
    private Context context;
    private UpdatePayPasswordPresenter.Listener callback;
    public UpdatePayPasswordPresenterImpl(Context context, UpdatePayPasswordPresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }
    @Override
    public void updatePayPassword(String tokenId, String mercId, String oldPayPassword, String newPayPassword, String confirmPayPassword) {
        RequestModel.UpdatePayPassword updatePayPassword = new RequestModel.UpdatePayPassword();
        updatePayPassword.setTOKEN_ID(tokenId);
        updatePayPassword.setMercId(mercId);
        updatePayPassword.setPayPassword(oldPayPassword);
        updatePayPassword.setNewPayPwd(newPayPassword);
        updatePayPassword.setConfirmNewPayPwd(confirmPayPassword);
        HttpRequestManager.getInstance().send(updatePayPassword, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                // A null response produces no callback, so the listener hears nothing in that
                // case.
                if (response != null) {
                    ResponseModel.UpdatePayPassword result = (ResponseModel.UpdatePayPassword) response;
                    callback.onPayPasswordUpdated(result);
                }
            }

            @Override
            public void onError(String returnCode, String returnMessage) {
                // The message is passed before the code, the reverse of the order this callback
                // receives them.
                callback.onUpdateError(returnMessage, returnCode);
            }
        });
    }
}
