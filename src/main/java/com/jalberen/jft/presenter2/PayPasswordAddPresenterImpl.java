/*
 * Sets a payment password for a merchant session. addPayPassword copies the token, merchant id,
 * password and its confirmation into an AddPayPassword request and sends it with no progress
 * dialog. A non-null reply is cast and handed to onPayPasswordAdded. Errors go to onAddError with
 * the message before the code.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.PayPasswordAddPresenter;
import com.jalberen.jft.utils.HttpRequestManager;

public class PayPasswordAddPresenterImpl implements PayPasswordAddPresenter {
    private Context context;
    private Listener callback;

    public PayPasswordAddPresenterImpl(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void addPayPassword(String TOKEN_ID, String mercId, String payPassword, String confirmPayPwd) {
        RequestModel.AddPayPassword model = new RequestModel.AddPayPassword();
        model.setTOKEN_ID(TOKEN_ID);
        model.setMercId(mercId);
        model.setPayPassword(payPassword);
        // Both values are sent exactly as given. This class does not compare the password with its
        // confirmation.
        model.setConfirmPayPwd(confirmPayPwd);
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // A null reply is dropped with no listener call, so neither outcome is reported.
                if (responseModel != null) {
                    ResponseModel.AddPayPassword data = (ResponseModel.AddPayPassword) responseModel;
                    PayPasswordAddPresenterImpl.this.callback.onPayPasswordAdded(data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The order is swapped relative to the callback: message first, code second.
                PayPasswordAddPresenterImpl.this.callback.onAddError(errorMsg, errorCode);
            }
        });
    }
}
