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
     * Takes the amount already queried and the total amount as Strings.
     */
    void queryOrders(String alreadyQueryMoney, String totalQueryMoney, String startTime, String endTime);
}
