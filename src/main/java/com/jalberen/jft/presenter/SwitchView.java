/*
 * Declares setEnabled(boolean) and a Listener with error, failure and cancel callbacks, each
 * taking a message.
 */
package com.jalberen.jft.presenter;

public interface SwitchView {
    interface Listener {
        void onError(String message);

        void onFailure(String message);

        void onCancel(String message);
    }

    void setEnabled(boolean enabled);
}
