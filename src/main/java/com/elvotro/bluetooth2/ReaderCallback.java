/*
 * Callbacks that report reader readiness, failure by request type, closing and timeout.
 */
package com.elvotro.bluetooth2;

public interface ReaderCallback {
    void onReady();

    void onFailure(int requestType, String response);

    void onClose();

    void onTimeout();
}
