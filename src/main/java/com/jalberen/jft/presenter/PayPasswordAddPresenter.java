/*
 * Declares adding a pay password, with a Listener for the result or a message and code.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface PayPasswordAddPresenter {
    interface Listener {
        void onPayPasswordAdded(ResponseModel.AddPayPassword data);

        void onAddError(String message, String code);
    }

    /**
     * The password and its confirmation are passed separately as Strings after the token and
     * merchant id.
     */
    void addPayPassword(String tokenId, String mercId, String payPassword, String confirmPayPwd);
}
