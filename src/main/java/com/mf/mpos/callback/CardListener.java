/*
 * Status callback extended to deliver one CardData record.
 */
package com.mf.mpos.callback;

public interface CardListener extends StatusListener {


    void onCard(CardData cardData);
}
