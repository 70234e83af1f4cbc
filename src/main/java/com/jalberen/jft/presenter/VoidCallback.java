package com.jalberen.jft.presenter;

/**
 * Single no-argument completion callback; it carries no result and no error, so failures must be
 * reported by another path.
 */
public interface VoidCallback {
    void onDone();
}
