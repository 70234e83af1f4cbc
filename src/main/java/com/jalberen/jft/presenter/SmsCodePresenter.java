package com.jalberen.jft.presenter;

/**
 * Contract for requesting an SMS code; both outcomes reach the listener as plain text.
 */
public interface SmsCodePresenter {
    interface Listener {
        void onSmsCodeSent(String message);

        void onSmsCodeError(String message);
    }

    void requestSmsCode(String imgUrl);
}
