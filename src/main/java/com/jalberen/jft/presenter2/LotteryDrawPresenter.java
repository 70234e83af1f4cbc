/*
 * Queries the lottery-draw result for a merchant and token, with no progress dialog. A non-null
 * reply is cast to QueryLotteryDraw and passed to onLotteryDrawResult. Errors reach onError as
 * message then code, the reverse of the callback's own order. The simple name matches the
 * implemented interface, which is why the implements clause is fully qualified.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.HttpRequestManager;

public class LotteryDrawPresenter implements com.jalberen.jft.presenter.LotteryDrawPresenter {
    private Context context;

    private Listener callback;

    public LotteryDrawPresenter(Context context, Listener callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void queryLotteryDraw(String mercId, String TOKEN_ID) {
        RequestModel.QueryLotteryDraw model = new RequestModel.QueryLotteryDraw();
        model.setMercId(mercId);
        model.setTOKEN_ID(TOKEN_ID);
        HttpRequestManager.getInstance().send(model, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // A null reply reaches neither listener method, so the caller gets no callback.
                if (responseModel != null) {
                    ResponseModel.QueryLotteryDraw data = (ResponseModel.QueryLotteryDraw) responseModel;
                    LotteryDrawPresenter.this.callback.onLotteryDrawResult(data);
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // For example, code "E1" with message "failed" arrives as onError("failed", "E1").
                LotteryDrawPresenter.this.callback.onError(errorMsg, errorCode);
            }
        });
    }
}
