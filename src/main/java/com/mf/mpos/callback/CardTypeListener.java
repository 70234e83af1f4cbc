/*
 * Status callback extended to report one CardReadType value.
 */
package com.mf.mpos.callback;

public interface CardTypeListener extends StatusListener {


    void onCardType(CardReadType cardReadType);
}
