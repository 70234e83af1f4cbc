/*
 * Asks the server for the lottery switch state with a token supplied by the caller, and passes the
 * result or the error to the view.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.HttpRequestManager;

public class LotterySwitchPresenter implements com.jalberen.jft.presenter.LotterySwitchPresenter {

    private Context context;
    private Listener view;
    public LotterySwitchPresenter (Context context, Listener view) {
        this.context = context;
        this.view    = view;
    }
    @Override
    public void requestLotterySwitch( String TOKEN_ID) {

        RequestModel.GetLotterySwitch requestModel = new RequestModel.GetLotterySwitch();

        requestModel.setTOKEN_ID(TOKEN_ID);

        // 发送数据并处理服务器端响应
        HttpRequestManager.getInstance().send(requestModel, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                // A null response triggers no callback at all, so the view hears nothing in that
                // case.
                if(response != null){
                    ResponseModel.GetLotterySwitch model = (ResponseModel.GetLotterySwitch) response;
                    view.onLotterySwitch(model);
                }

            }

            @Override
            public void onError(String errCode, String errMsg) {
                // Both message and code go to the view, message first.
                view.onLotterySwitchError(errMsg, errCode);

            }
        });
    }
}
