package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for checking whether a pay password is set for a merchant.
 */
public interface PayPasswordStatusPresenter {
    interface Listener {
        void onPayPasswordStatus(ResponseModel.IsSetPayPassword data);

        /**
         * The error callback carries a code alongside the message.
         */
        void onPayPasswordStatusError(String message, String code);
    }

    void requestPayPasswordStatus(String mercId, String tokenId);
}
