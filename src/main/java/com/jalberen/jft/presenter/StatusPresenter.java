/*
 * Declares loadStatus and a Listener for ResponseModel.StatusSearch or an error.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface StatusPresenter {
    interface Listener {
        void onStatusLoaded(ResponseModel.StatusSearch data);

        void onError(String message);
    }

    void loadStatus();
}
