/*
 * Declares one request, loadActivitySwitch, and a Listener taking either a
 * ResponseModel.ActivitySwitch or an error message.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

public interface ActivityPresenter {
    interface Listener {
        void onActivitySwitch(ResponseModel.ActivitySwitch data);

        void onError(String message);
    }

    void loadActivitySwitch();
}
