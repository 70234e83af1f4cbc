/*
 * Sends the token, merchant id and AgreeFlag value given by the caller in an InLotterySystem
 * request, and forwards the resulting model, or the error message and code, to the view.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.HttpRequestManager;

public class LotterySystemPresenter implements com.jalberen.jft.presenter.LotterySystemPresenter {


    private Context context;
    private Listener view;
    public LotterySystemPresenter (Context context, Listener view) {
        this.context = context;
        this.view    = view;
    }
    @Override
    public void requestLotterySystem( String TOKEN_ID,String MercId,String AgreeFlag) {

        RequestModel.InLotterySystem requestModel = new RequestModel.InLotterySystem();

        requestModel.setTOKEN_ID(TOKEN_ID);
        requestModel.setMercId(MercId);
        // AgreeFlag is passed through unchanged; no value is checked here.
        requestModel.setAgreeFlag(AgreeFlag);

        // 发送数据并处理服务器端响应
        HttpRequestManager.getInstance().send(requestModel, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                // A null response gives no callback, as in LotterySwitchPresenter.
                if(response != null){
                    ResponseModel.InLotterySystem model = (ResponseModel.InLotterySystem) response;
                    view.onLotterySystem(model);
                }

            }

            @Override
            public void onError(String errCode, String errMsg) {
                // Argument order is message, then code.
                view.onLotterySystemError(errMsg, errCode);

            }
        });
    }
}
