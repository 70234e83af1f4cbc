package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the module that waits for a card.
 */
public interface CardReader {
    void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String prompt, CardRule rule, DeviceEventListener listener);
}
