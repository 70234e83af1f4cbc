package com.dorvovan.oaf.api.cardReader;

/**
 * Stand-in for the XGD SDK's card-search interface (com.dorvovan.oaf.api, not in the tree); the
 * SDK implements it in com.dorvovan.oaf.api (CardReaderImpl).
 */
public interface CardReader {
    void startSearch(CardReaderEntity entity, OnCardReaderListener listener);
}
