package com.jalberen.jft.presenter;

/**
 * Contract to request or cancel a status; the argument order differs between the two methods.
 */
public interface StatusQueryPresenter {
    interface Listener {
        void onStart();

        void onError(String message);

        void onComplete();
    }

    void requestStatus(String token, String deviceId);

    /**
     * Takes the device id first, the reverse of requestStatus.
     */
    void cancelStatus(String deviceId, String token);
}
