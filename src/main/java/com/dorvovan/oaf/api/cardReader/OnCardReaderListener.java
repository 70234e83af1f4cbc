package com.dorvovan.oaf.api.cardReader;

/**
 * The end of a card search: the card found (type 0x01 magnetic, 0x02 IC, 0x04 contactless, 0x41
 * a swipe of a chip card) or why none was read.
 */
public interface OnCardReaderListener {
    void onSearchResult(CardInfoEntity cardResult);

    void onSearchFail(CardReaderFailEnum failEnum);
}
