package com.jalberen.jft.presenter;

/**
 * Contract for logging in; success carries no payload.
 */
public interface AuthPresenter {
    interface Listener {
        void onAuthSuccess();

        void onAuthError(String message);
    }

    /**
     * Takes the phone number first, then the password; both are Strings and share one type, so
     * the order is easy to swap.
     */
    void submitAuth(String phone, String password);
}
