/*
 * Queries the pay password status for a merchant id and token supplied by the caller, and forwards
 * the IsSetPayPassword model, or the error message and code, to the view.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.HttpRequestManager;

public class PayPasswordPresenter implements com.jalberen.jft.presenter.PayPasswordStatusPresenter {
    private Context context;
    private Listener view;
    public PayPasswordPresenter (Context context, Listener view) {
        this.context = context;
        this.view    = view;
    }
    @Override
    public void requestPayPasswordStatus(String MercId,String TOKEN_ID) {

        RequestModel.IsSetPayPassword requestModel = new RequestModel.IsSetPayPassword();

        requestModel.setMercId(MercId);
        requestModel.setTOKEN_ID(TOKEN_ID);

        // 发送数据并处理服务器端响应
        HttpRequestManager.getInstance().send(requestModel, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                // A null response is dropped without telling the view.
                if(response != null){
                    ResponseModel.IsSetPayPassword model = (ResponseModel.IsSetPayPassword) response;
                    view.onPayPasswordStatus(model);
                }

            }

            @Override
            public void onError(String errCode, String errMsg) {
                // Message comes first, then code.
                view.onPayPasswordStatusError(errMsg, errCode);

            }
        });
    }
}
