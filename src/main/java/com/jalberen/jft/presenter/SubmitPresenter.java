package com.jalberen.jft.presenter;

/**
 * Contract for submitting a request with its pay order number, order uid, merchant id and token.
 */
public interface SubmitPresenter {
    interface Listener {
        void onSubmitResult(String message);
    }

    /**
     * All four arguments are Strings, so their order matters to callers.
     */
    void submitRequest(String payOrderNumber, String venueOrderUid, String merchantId, String tokenId);
}
