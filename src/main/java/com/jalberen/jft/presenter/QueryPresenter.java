package com.jalberen.jft.presenter;

/**
 * Contract for a phone recharge; success returns raw String data rather than a model.
 */
public interface QueryPresenter {
    interface Listener {
        void onQuerySuccess(String data);

        void onQueryError(String errorDescription);
    }

    void requestQuery(String mobile, String amount);
}
