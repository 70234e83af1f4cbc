package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Declares changing the pay password, with a Listener for the result or a message and code.
 */
public interface UpdatePayPasswordPresenter {
    interface Listener {
        void onPayPasswordUpdated(ResponseModel.UpdatePayPassword data);

        void onUpdateError(String message, String code);
    }

    /**
     * The old, new and confirmation passwords follow the token and merchant id, five Strings in
     * all.
     */
    void updatePayPassword(String tokenId, String mercId, String oldPayPassword, String newPayPassword, String confirmPayPassword);
}
