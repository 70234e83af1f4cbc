/*
 * Status callback extended with a no-argument select notification.
 */
package com.mf.mpos.callback;

public interface SelectListener extends StatusListener  {

    void onSelect();
}
