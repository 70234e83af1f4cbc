/*
 * Status callback extended to deliver one CardInfo2 record.
 */
package com.mf.mpos.callback;

public interface CardInfoListener extends StatusListener {
    void onCardInfo(CardInfo2 cardInfo);
}
