/*
 * Declares setting up a card reader: initialize, attach and detach a PosDevice, bind it to a
 * device record, send a work key or a command, then release. Listener has a callback for each
 * outcome, including timeouts and data errors.
 */
package com.jalberen.jft.presenter;

import com.jalberen.jft.model.ResponseModel;
import com.torrofen.devicelibrary.device.PosDevice;

public interface DeviceInitPresenter {
    /**
     * A second callback interface, separate from Listener, with three message-only levels: error,
     * warning and failed.
     */
    interface StepListener {
        void onStepError(String message);

        void onStepWarning(String message);

        void onStepFailed(String message);
    }

    interface Listener {
        void onInitialized();

        void onError(String message);

        void onWorkKeyLoaded(ResponseModel.WorkKey data);

        void onDeviceAttached(PosDevice device);

        void onReleased();

        void onReleaseError(String message);

        void onDeviceDetached(PosDevice device);

        void onCommandError(String message);

        void onDataError(String message);

        void onTimeout(String message);
    }

    void initialize();

    void setActive(boolean active);

    void attachDevice(PosDevice device);

    void detachDevice(PosDevice device);

    /**
     * Binding takes a ResponseModel.DeviceBean and a device id String rather than a PosDevice.
     */
    void bindDevice(ResponseModel.DeviceBean device, String deviceId);

    void sendWorkKey(PosDevice device, ResponseModel.WorkKey workKey);

    void sendCommand(PosDevice device, String command);

    void release();
}
