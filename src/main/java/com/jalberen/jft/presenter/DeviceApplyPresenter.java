package com.jalberen.jft.presenter;

/**
 * Applies for a device unbind or exchange; both take the apply reason, then the device SN.
 */
public interface DeviceApplyPresenter {
    interface Listener {
        void onStart();

        void onError(String message);

        void onComplete();
    }

    void applyUnbind(String applyReason, String deviceSn);

    void applyExchange(String applyReason, String deviceSn);
}
