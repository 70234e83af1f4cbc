/*
 * Declares connecting, binding, commanding, unbinding and disconnecting a PosDevice, with Listener
 * callbacks for bind and unbind results.
 */
package com.jalberen.jft.presenter;

import com.torrofen.devicelibrary.device.PosDevice;

public interface DeviceLinkPresenter {
    interface Listener {
        void onError(String message);

        void onDeviceBound(PosDevice device);

        void onUnbindError(String message);

        void onDeviceUnbound(PosDevice device);
    }

    void connect();

    void bindDevice(PosDevice device);

    void disconnect();

    void sendDeviceCommand(PosDevice device, String command);

    void unbindDevice(PosDevice device);
}
