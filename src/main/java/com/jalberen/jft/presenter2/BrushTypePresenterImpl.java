/*
 * Fetches the card-swipe type settings for a token and passes the result to the Listener. It logs
 * the validity flag, the start and end times and the trade flag. No progress dialog is shown, and
 * a failed request produces no Listener call.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;

import com.jalberen.jft.model.RequestModel;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.HttpRequestManager;

/**
 * 刷卡类型查询Presenter
 */
public class BrushTypePresenterImpl implements com.jalberen.jft.presenter.BrushTypePresenter {

    private Context context;
    private Listener view;

    public BrushTypePresenterImpl(Context context, Listener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadBrushType(String token) {
        RequestModel.GetBrushType request = new RequestModel.GetBrushType();
        // The token is taken from the caller instead of being read from SpManager, as the other
        // presenters do.
        request.setTOKEN_ID(token);
        HttpRequestManager.getInstance().send(request, new HttpRequestManager.ResponseCallback<ResponseModel>() {
            @Override
            public void onSuccess(ResponseModel response) {
                AppLog.debug("BrushType" + response);
                // A null response is dropped silently, so the view gets no callback in that case.
                if (response != null) {
                    ResponseModel.GetBrushType info = (ResponseModel.GetBrushType) response;
                    AppLog.debug("brushType: " + info.getIsEffective() + "\n" +
                            "startTime: " + info.getBrushStartTime() + "\n" +
                            "endTime: " + info.getBrushEndTime() + "\n" +
                            "tradeFlag: " + info.getTradeFlag());
                    // The same info object is passed to three Listener methods in this fixed
                    // order: loaded, updated, then changed.
                    view.onBrushTypeLoaded(info);
                    view.onBrushTypeUpdated(info);
                    view.onBrushTypeChanged(info);
                }
            }

            // Errors are ignored: nothing is dismissed or reported to the view.
            @Override
            public void onError(String code, String message) {

            }
        });
    }
}
