package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for querying the draw password; the error carries a code.
 */
public interface DrawPasswordPresenter {
    interface Listener {
        void onDrawPasswordLoaded(ResponseModel.DrawPassWord data);

        void onError(String code, String message);
    }

    void queryDrawPassword(String amount, String orderNo, String swipingCard, String beginTime, String endTime);
}
