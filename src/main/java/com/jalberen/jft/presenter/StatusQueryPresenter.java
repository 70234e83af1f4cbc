package com.jalberen.jft.presenter;

/**
 * Contract to request or cancel a status; both methods take the apply reason, then the device SN.
 */
public interface StatusQueryPresenter {
    interface Listener {
        void onStart();

        void onError(String message);

        void onComplete();
    }

    void requestStatus(String applyReason, String deviceSn);

    void cancelStatus(String applyReason, String deviceSn);
}
