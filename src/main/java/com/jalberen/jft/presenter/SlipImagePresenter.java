package com.jalberen.jft.presenter;

/**
 * Contract for fetching a sales slip image; both outcomes reach the listener as plain text.
 */
public interface SlipImagePresenter {
    interface Listener {
        void onSlipImageLoaded(String message);

        void onSlipImageError(String message);
    }

    void requestSlipImage(String imgUrl);
}
