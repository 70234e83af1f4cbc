/*
 * Callback interface registered through PosApi.setCallback. It receives connection, card, key, MAC
 * and result events, with most payloads given as untyped HashMap values.
 */
package com.cylalix.tymposapi;

import java.util.HashMap;

public interface PosListener {
    void onUpdateWorkingKey(boolean[] flags);

    void onCalculateMac(byte[] mac);

    void onReadCardNumber(HashMap cardInfo);

    void onToggle(boolean isActive);

    void onReadCardData(HashMap cardData);

    void onChipCardSwiped(HashMap cardData);

    void onError(HashMap error);

    void onWaitingForCard();

    void onResult(HashMap status);

    void onConnected(boolean connected);
}
