package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;

/**
 * Contract for querying the device type by factory serial number.
 */
public interface DeviceTypePresenter {
    interface Listener {
        void onDeviceTypeLoaded(ResponseModel.GetDeviceType data);

        void onError(String message);
    }

    void queryDeviceType(String factSn, String tokenId);
}
