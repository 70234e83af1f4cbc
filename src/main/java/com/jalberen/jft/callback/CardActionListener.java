/*
 * Two no-argument callbacks for a show event and a hide event.
 */
package com.jalberen.jft.callback;

public interface CardActionListener {
    void onShow();

    void onHide();
}
