/*
 * Status callback extended to deliver one OfflineDecision value.
 */
package com.mf.mpos.callback;

public interface OfflineListener extends StatusListener {



    void onOfflineDecision(OfflineDecision offlineDecision);
}
