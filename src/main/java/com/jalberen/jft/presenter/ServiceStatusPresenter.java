package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Declares querying the smart service status with no arguments.
 */
public interface ServiceStatusPresenter {
    interface Listener {
        void onServiceStatus(ResponseModel.QuerySmartServiceStatus data);

        /**
         * The code comes before the message here, the reverse of the (message, code) order used by
         * other listeners in this package.
         */
        void onServiceError(String code, String message);
    }

    void queryServiceStatus();
}
