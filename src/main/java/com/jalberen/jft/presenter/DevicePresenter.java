/*
 * Declares binding, scanning, connecting and sending a command to a device. The Listener splits
 * failures by kind (connect, send, disconnect, timeout, cancel, busy), each taking a message.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;
import com.torrofen.devicelibrary.device.PosDevice;

public interface DevicePresenter {
    interface Listener {
        void onError(String message);

        void onWorkKeyLoaded(ResponseModel.WorkKey data);

        void onConnectFailed(String message);

        void onSendFailed(String message);

        void onDisconnected(String message);

        void onTimeout(String message);

        void onCancelled(String message);

        void onBusy(String message);
    }

    void bindDevice(ResponseModel.DeviceBean device, String deviceId);

    void setScanning(boolean scanning);

    void connectDevice(PosDevice target);

    /**
     * The second String is named sn here, whereas DeviceLinkPresenter's method of the same name
     * calls it command.
     */
    void sendDeviceCommand(PosDevice device, String sn);
}
