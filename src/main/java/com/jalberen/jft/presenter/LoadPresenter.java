/*
 * Declares requestData and a Listener for load completion or an error.
 */
package com.jalberen.jft.presenter;

public interface LoadPresenter {
    interface Listener {
        void onLoaded();

        void onLoadError(String message);
    }

    void requestData();
}
