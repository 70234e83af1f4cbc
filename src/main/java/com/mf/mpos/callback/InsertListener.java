/*
 * Status callback extended with a no-argument insert notification.
 */
package com.mf.mpos.callback;

public interface InsertListener extends StatusListener  {

    void onInsert();
}
