package com.jalberen.jft.presenter;

/**
 * Contract for submitting a request with its amount, status, error code and session id.
 */
public interface SubmitPresenter {
    interface Listener {
        void onSubmitResult(String message);
    }

    /**
     * All four arguments are Strings, including the amount, so their order matters to callers.
     */
    void submitRequest(String amount, String status, String errorCode, String sessionId);
}
