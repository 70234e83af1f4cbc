package com.jalberen.jft.presenter;

/**
 * Contract for statistics queries over a time range.
 */
public interface StatisticsPresenter {
    interface Listener {
        void onResult(String merchantNo, String message);

        void onError(String message);
    }

    void queryStatistics(String tokenId, String mercId, String name, String idCard, String imageStr, String authType);
}
