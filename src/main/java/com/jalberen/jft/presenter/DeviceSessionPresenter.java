/*
 * Declares a device session's lifecycle (start, pause, stop, finish, end, reset) and device
 * selection, attach, detach and work key delivery. Results are split over three listener
 * interfaces: session state, attach events and loaded data or errors.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;
import com.torrofen.devicelibrary.device.PosDevice;

public interface DeviceSessionPresenter {
    /**
     * Both onSessionChanged and onSessionStateChanged take the same boolean connected, so
     * implementers must handle each.
     */
    interface SessionListener {
        void onStart();

        void onSessionChanged(boolean connected);

        void onDeviceEvent(PosDevice device);

        void onProgress(int progress);

        void onSessionStateChanged(boolean connected);
    }

    /**
     * Attach and detach each have a callback without arguments and one carrying the PosDevice.
     */
    interface AttachListener {
        void onAttached();

        void onDeviceAttached(PosDevice device);

        void onDetached();

        void onDeviceDetached(PosDevice device);
    }

    interface Listener {
        void onDeviceTypeLoaded(ResponseModel.GetDeviceType data);

        void onWorkKeyLoaded(ResponseModel.WorkKey data);

        void onError(String message);

        void onConnectError(String message);

        void onSendError(String message);

        void onDisconnectError(String message);
    }

    void startSession();

    void pauseSession();

    void finishSession();

    /** The screen is gone: the scan stops and the reader's results no longer reach it. */
    void endSession();

    void resetSession();

    void selectDevice(PosDevice device);

    void attachDevice(PosDevice device);

    void detachDevice(PosDevice device);

    void sendWorkKey(PosDevice device, ResponseModel.WorkKey workKey);

    void queryDeviceType(String factSn);

    void stopSession();
}
