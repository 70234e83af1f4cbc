/*
 * Submits a phone top-up request for a mobile number and amount, tagged with the stored merchant
 * id, and reports the outcome to the QueryPresenter.Listener given at construction. A progress
 * dialog is shown while the request runs and is dismissed on both success and error before the
 * listener is called.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.QueryPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

/**
 * 手机号充值辅助类
 */
public final class PhoneRechargeHelper implements QueryPresenter {

    private Context context;
    private QueryPresenter.Listener callback;

    public PhoneRechargeHelper(Context context, QueryPresenter.Listener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void requestQuery(String mobile, String amount) {
        RequestModel.PhoneRecharge model = new RequestModel.PhoneRecharge();
        model.setMobile(mobile);
        model.setValue(amount);
        model.setUserId(SpManager.getDecryptedStringOrEmpty("MERC_ID"));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel.TradeServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.TradeServerResponseModel responseModel) {
                DialogUtils.dismissProgressDialog();
                // The cast assumes the server answers a PhoneRecharge request with a
                // ResponseModel.PhoneRecharge; only its card id value reaches onQuerySuccess.
                ResponseModel.PhoneRecharge response = (ResponseModel.PhoneRecharge) responseModel;
                String encrypt = response.getCardid();
                callback.onQuerySuccess(encrypt);
            }

            @Override
            public void onError(String code, String message) {
                DialogUtils.dismissProgressDialog();
                // Only the message reaches the listener; the error code is dropped.
                callback.onQueryError(message);
            }

        });
    }
}
