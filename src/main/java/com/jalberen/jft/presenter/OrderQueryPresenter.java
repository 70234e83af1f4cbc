package com.jalberen.jft.presenter;

/**
 * Contract for orders queried by amount and time range.
 */
public interface OrderQueryPresenter {
    interface Listener {
        void onError(String message);

        void onFailure(String message);
    }

    /**
     * Takes the name and ID card number, then the token and merchant id.
     */
    void queryOrders(String name, String idCard, String tokenId, String mercId);
}
