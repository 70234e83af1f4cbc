/*
 * Loads balance-withdrawal data for a merchant. queryBalanceWithdraws sends a BalanceWithDraws
 * request with the given merchant id and token and shows no progress dialog. A non-null reply is
 * cast and handed to onBalanceWithdrawsLoaded. The class shares its simple name with the interface
 * it implements, so the interface has to be named by its full package path.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.HttpRequestManager;

public class BalanceWithdrawPresenter implements com.jalberen.jft.presenter.BalanceWithdrawPresenter {
    private Context context;
    private Listener callback;

    public BalanceWithdrawPresenter(Context context, Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void queryBalanceWithdraws(String mercId, String TOKEN_ID) {
        RequestModel.BalanceWithDraws model = new RequestModel.BalanceWithDraws();
        model.setMercId(mercId);
        model.setTOKEN_ID(TOKEN_ID);
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // A null reply is dropped without notifying the listener.
                if (responseModel != null) {
                    ResponseModel.BalanceWithDraws data = (ResponseModel.BalanceWithDraws) responseModel;
                    BalanceWithdrawPresenter.this.callback.onBalanceWithdrawsLoaded(data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // The message comes first and the code second, the reverse of the order onError
                // receives them in.
                BalanceWithdrawPresenter.this.callback.onError(errorMsg, errorCode);
            }
        });
    }
}
