/*
 * Pays a sub-order from the account balance. payWithBalance copies the order number, payment
 * password, balance type, merchant id and token into a BalancePay request, then sends it with no
 * progress dialog. A non-null reply is cast and passed to onBalancePay. Errors reach onError with
 * the message first and the code second, the reverse of the order HttpRequestManager supplies
 * them.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.BalancePresenter;
import com.jalberen.jft.utils.HttpRequestManager;

public class BalancePayPresenter implements BalancePresenter {
    private Context context;
    private Listener callback;

    public BalancePayPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void payWithBalance(String paymentNo, String password, String payType, String mercId, String TOKEN_ID) {
        final RequestModel.BalancePay model = new RequestModel.BalancePay();
        model.setSubPayOrderNo(paymentNo);
        model.setTOKEN_ID(TOKEN_ID);
        model.setMercId(mercId);
        model.setPayBalanceType(payType);
        // The password is placed in the request exactly as the caller passes it. This class does
        // no checking or transformation of it.
        model.setPayPassword(password);
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // A null reply produces no callback at all, so the listener is told neither
                // success nor failure.
                if (responseModel != null) {
                    ResponseModel.BalancePay data = (ResponseModel.BalancePay) responseModel;
                    BalancePayPresenter.this.callback.onBalancePay(data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // Arguments are swapped relative to the callback: for example, code "E1" with
                // message "failed" arrives as onError("failed", "E1").
                BalancePayPresenter.this.callback.onError(errorMsg, errorCode);
            }
        });
    }
}
