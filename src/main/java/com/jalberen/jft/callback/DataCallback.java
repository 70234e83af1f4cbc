package com.jalberen.jft.callback;

/**
 * Unified data callback interface
 * @param <T> Data type
 */
public interface DataCallback<T> {
    /**
     * Success callback
     */
    void onSuccess(T data);

    /**
     * Failure callback
     */
    void onFailure(String error);
}
