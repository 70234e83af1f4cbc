package com.jalberen.jft.presenter;

/**
 * Contract for submitting real-name details; success carries no payload.
 */
public interface AuthPresenter {
    interface Listener {
        void onAuthSuccess();

        void onAuthError(String message);
    }

    /**
     * Takes the real name first, then the ID card number; both are Strings and share one type, so
     * the order is easy to swap.
     */
    void submitAuth(String realName, String idCardNo);
}
