package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for adding a pay password; its error includes a code.
 */
public interface PayPasswordAddPresenter {
    interface Listener {
        void onPayPasswordAdded(ResponseModel.AddPayPassword data);

        void onAddError(String code, String message);
    }

    /**
     * Two parameters differ only in capitalisation, so take care with the order.
     */
    void addPayPassword(String payPassword, String payPassWord, String confirmPassWord, String realTradeMoney);
}
