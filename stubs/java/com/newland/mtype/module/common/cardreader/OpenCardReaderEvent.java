package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): a card found in a slot.
 */
public interface OpenCardReaderEvent extends DeviceEvent {
    ModuleType[] getOpenedCardReaders();

    CardResultType getCardResultType();
}
