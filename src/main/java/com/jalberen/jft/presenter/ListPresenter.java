/*
 * Declares only setPage(int) and a Listener with error and failure callbacks.
 */
package com.jalberen.jft.presenter;

public interface ListPresenter {
    interface Listener {
        void onError(String message);

        void onFailure(String message);
    }

    void setPage(int page);
}
