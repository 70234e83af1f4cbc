package com.jalberen.jft.presenter;

/**
 * Contract for querying an order; success returns raw String data rather than a model.
 */
public interface QueryPresenter {
    interface Listener {
        void onQuerySuccess(String data);

        void onQueryError(String errorDescription);
    }

    void requestQuery(String orderNo, String merchantNo);
}
