/*
 * Sends trade-list and sales-slip requests to the app server and reports each result to one shared
 * DataCallback. A progress dialog is shown for each request and dismissed before the callback, on
 * success and on error. Every error is reduced to the same fixed failure text, so the server's
 * code and message are not passed on.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.R;
import com.jalberen.jft.callback.DataCallback;
import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.presenter.TradeListPresenter;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.HttpRequestManager;
import com.jalberen.jft.utils.SpManager;

public class TradeQueryPresenter implements TradeListPresenter {
    private Context context;
    private DataCallback callback;
    public TradeQueryPresenter(Context context, DataCallback callback){
        this.context = context;
        this.callback = callback;
    }
    @Override
    public void loadTradeList(String mercId, String tradeDate, int pageSize, int pageNum) {
        RequestModel.TradeList requestModel = new RequestModel.TradeList();
        requestModel.setMercId(mercId);
        requestModel.setTradeDate(tradeDate);
        requestModel.setPageNum(String.valueOf(pageNum));
        requestModel.setPageSize(String.valueOf(pageSize));
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(requestModel, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                // The cast expects a trade-list model for this request; a response of another type
                // throws ClassCastException.
                ResponseModel.TradeList ret = (ResponseModel.TradeList) response;
                callback.onSuccess(ret.getRESULTLIST());
            }

            @Override
            public void onError(String returnCode, String returnMessage) {
                DialogUtils.dismissProgressDialog();
               callback.onFailure("请求失败");
            }
        });
    }

    @Override
    public void loadSalesSlip(String orderNo) {
        RequestModel.SalesSlip salesSlip = new RequestModel.SalesSlip();
        salesSlip.setTOKEN_ID(SpManager.getDecryptedStringOrEmpty("TOKEN_ID"));
        salesSlip.setUuid(orderNo);
        DialogUtils.showProgressDialog(context, context.getResources().getString(R.string.operation_ing));
        HttpRequestManager.getInstance().send(salesSlip, new HttpRequestManager.ResponseCallback<ResponseModel.AppServerResponseModel>() {
            @Override
            public void onSuccess(ResponseModel.AppServerResponseModel response) {
                DialogUtils.dismissProgressDialog();
                ResponseModel.SalesSlip ret = (ResponseModel.SalesSlip) response;
                // The whole slip model is passed on, whereas loadTradeList passes only a list.
                callback.onSuccess(ret);
            }

            // On failure the caller receives the failure callback instead of a slip.
            @Override
            public void onError(String returnCode, String returnMessage) {
                DialogUtils.dismissProgressDialog();
                callback.onFailure("请求失败");
            }
        });
    }
}
